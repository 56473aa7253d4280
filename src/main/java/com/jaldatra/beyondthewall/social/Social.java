/*
 * Bridges a Unity game to a native games SDK (GaeaGame), AppsFlyer, Firebase analytics and Android
 * platform services through static methods. Every method shares the Activity stored by init, so
 * init must run before any other call. Most calls switch to the UI thread with runOnUiThread, call
 * the SDK, and send the result back to Unity later through SendMessageToUnity, naming a callback
 * method. The gataGameInited flag records whether SDK init succeeded, and login checks it, running
 * init again before logging in when needed.
 */
package com.jaldatra.beyondthewall.social;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.jaldatra.beyondthewall.GameApplication;
import com.jaldatra.beyondthewall.Game;
import com.jaldatra.beyondthewall.Util.FileUtils;
import com.jaldatra.beyondthewall.firebase.Analytics;
import com.welbetec.gotsdk.GaeaGame;
import com.welbetec.gotsdk.GaeaGameCallback;
import com.welbetec.gotsdk.LoginType;
import com.gata.android.gatasdkbase.GATAAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Social
{
    /**
     * Log tag shared by every log line in this class.
     */
    public static final String TAG = "social";

   private static final int PERMISSION_STORAGE_READ_REQUEST_CODE = 1;
    /**
     * Request code passed with the storage permission request, so the Activity's permission result
     * callback can tell which request answered.
     */
    private static final int PERMISSION_STORAGE_WRITE_REQUEST_CODE = 2;

    /**
     * Set only by init; until then it is null and methods that call activity.runOnUiThread throw
     * NullPointerException.
     */
    static Activity activity;
    static String gataGameId = "";
    /**
     * Becomes true only inside an SDK init callback that reports SUCCESS_CODE; nothing in this
     * class sets it back to false.
     */
    static boolean gataGameInited = false;


    /**
     * Init finishes asynchronously, so gataGameInited can still be false when login is called
     * right after. A failed init only leaves the flag false and sends nothing to Unity.
     */
    public static void init(Activity ac, String gataGameIdConfig)
    {
        activity = ac;
        gataGameId = gataGameIdConfig;
        GaeaGame.init(activity, gataGameId,
                new GaeaGameCallback() {
                    @Override
                    public void onComplete(int code, String arg1) {
                        if(code == GaeaGame.SUCCESS_CODE){
                            gataGameInited = true;
                        }
                    }
                });
      
    }
    /**
     * Maps Unity's numeric type to an SDK login type: 2 gives FB, 3 gives GOOGLE, and any other
     * value keeps AUTO. Every path ends in a LoginCallBack message to Unity.
     */
    public static void login(final int type)
    {
        LoginType loginType = LoginType.AUTO;
        if (type == 2 /* FB */)
        {
            loginType = LoginType.FB;
        }
        else if (type == 3 /* GOOGLE */)
        {
            loginType = LoginType.GOOGLE;
        }

        final LoginType finalType = loginType;

        activity.runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    { 
                        // When init has not succeeded yet, init runs again here. On success, login
                        // recurses with the same type, which now passes this check. On failure,
                        // Unity gets LoginCallBack with code 90004. The return keeps this run from
                        // logging in before init completes.
                        if (!gataGameInited)
                        {
                                GaeaGame.init(activity, gataGameId,
                                new GaeaGameCallback() {
                                    @Override
                                    public void onComplete(int code, String arg1) {
                                        if(code == GaeaGame.SUCCESS_CODE){
                                            Log.d(TAG, "111");
                                            gataGameInited = true;
                                            login(type);
                                        }
                                        else{
                                            Log.d(TAG, "222");
                                            SendMessageToUnity("LoginCallBack", 90004, "init gaea game fail");
                                        }
                                    }
                                });
                            Log.d(TAG, "444");
                            return;
                        }
                        Log.d(TAG, "333");
                        // The SDK's code and result string go to Unity unchanged.
                        GaeaGame.login(activity, finalType, new GaeaGameCallback() {
                            @Override
                            public void onComplete(int code, String result) {
                                Log.d(TAG, "login code : " + code + ", result : " + result);
                                SendMessageToUnity("LoginCallBack", code, result);
                            }
                        });
                    }
                }
        );
    }
    
    /**
     * Fields are passed to the SDK in serverId, roleId, productId order, not in parameter order.
     * Unity receives the outcome as PayCallBack.
     */
    public static void pay(final String productId, final String gameOrder, final String serverId, final String roleId, final String level, final String unityExtraParam)
    {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 // The level string must parse as a decimal int. Otherwise NumberFormatException
                 // is thrown on the UI thread, and neither the SDK call nor PayCallBack happens.
                 GaeaGame.pay(activity, serverId, roleId, productId, "", gameOrder, unityExtraParam, Integer.parseInt(level), new GaeaGameCallback() {
                     @Override
                     public void onComplete(int code, String result) {
                         Log.d(TAG, "pay code : " + code + ", result : " + result);
                         SendMessageToUnity("PayCallBack", code, result);
                     }
                 });
            }
        });
    }
   

    /**
     * Requests an auth id for the account to bind. A bindType of 3 selects GOOGLE, and any other
     * value selects FB. The SDK result reaches Unity as BindCallBack.
     */
    public static void bind (final int bindType)
    {
        if (bindType == 1 /* AUTO */)
        {
            Log.e(TAG,"bind error type : " + bindType);
        }

        Log.e(TAG,"bind type : " + bindType);

        LoginType defaultType = LoginType.FB;
        if (bindType == 3 /* GOOGLE */)
        {
            defaultType = LoginType.GOOGLE;
        }

        final LoginType finalType = defaultType;

        activity.runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GaeaGame.getAuthId(  activity,    finalType, new GaeaGameCallback() {
                                @Override
                                public void onComplete(int code, String result) {
                                    String resultUnity = "" + code + "%=>%" + result;
                                    Log.d(TAG, "bind : " + resultUnity);
                                    SendMessageToUnity("BindCallBack", code, result);
                                }
                            });
                    }
                }
        );
    }

  

    /**
     * The level string is parsed with Integer.parseInt on the UI thread, so a non-numeric value
     * throws before the help center opens. roleLevelMT is passed through as text.
     */
    public static void openHelperCenter (final String language, final String roleId, final String roleName, final String level, final String serverId, final String roleLevelMT)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GaeaGame.helperCenter(
                        activity,
                        serverId,
                        roleId,
                        language,
                        roleName,
                        roleLevelMT,
                        Integer.parseInt(level));
            }
        });
    }

    /**
     * roleLevel must parse as an int, or NumberFormatException is thrown on the UI thread and the
     * contact page never opens.
     */
    public static void showContantUs (final String serverId, final String roleId, final String language, final String roleName, final String roleCreateTime, final String roleLevel)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GaeaGame.contactUs ( activity, serverId, roleId, language, roleName, roleCreateTime, Integer.parseInt(roleLevel));
            }
        });
    }

   
    /**
     * Splits the comma-separated ids into a list. For example, "a,b" gives [a, b]. String.split
     * drops trailing empty pieces, so "a,b," also gives two entries, but "a,,b" keeps an empty
     * middle entry.
     */
    public static void requireProductList(final String productIds) {
        Log.d(TAG, "productsINfo .." + productIds);
        final ArrayList<String> productList = new ArrayList<String>();
        String[] arrays = productIds.split(",");
        for (String str : arrays) {
            productList.add(str);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without usable Play services, Unity gets code 3 with the fixed text
                // "resMessage", and product info is not requested.
                if (!CheckGoogleServices()) {
                    String resMessage = "resMessage";
                    Log.d(TAG, "GetProductInfo failure, result = " + resMessage);
                    SendMessageToUnity("RequireProductListCallBack", 3, resMessage);
                    return;
                }
                Log.d(TAG, "billing service is visible");
                GaeaGame.getProductInfo(productList, new GaeaGameCallback() {
                    @Override
                    public void onComplete(int code, String result) {
                        Log.d(TAG, "code = " + code + ", result = " + result);
                        SendMessageToUnity("RequireProductListCallBack", code, result);
                    }
                });
            }
        });
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it asks the library to make
     * them available and, for user-resolvable errors, shows the library's error dialog with
     * request code 200 before returning false. It is called from the UI-thread runnable in
     * requireProductList, where showing a dialog is allowed.
     */
    public static boolean CheckGoogleServices() {
        boolean result = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        Log.d(TAG, "CheckGoogleServices code is " + resultCode);
        if (ConnectionResult.SUCCESS != resultCode) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(activity, resultCode, 200).show();
            }
            result = false;
        }
        return result;
    }

    /**
     * appflyer 数据上报
     * @param eventName
     * @param serverId
     * @param roleId
     * @param level
     */
    public static void setEvent(String eventName, String serverId, String roleId, String level) {
        Log.d(TAG, "Log : " + eventName + ", serverId : " + serverId + ", roleId : " + roleId + ", level: " + level);
        // Runs on the caller's thread, unlike most methods here.
        GaeaGame.appsflyerTrackEvent(eventName, serverId, roleId, level);
    }

     /**
      * Sets the AppsFlyer customer user id first, then starts AppsFlyer with the application
      * instance.
      */
     public static void setDistinctId(String distinctId) {
        Log.d(TAG, "android setDistinctId.." + distinctId);
        AppsFlyerLib.getInstance().setCustomerUserId(distinctId);
        AppsFlyerLib.getInstance().start(GameApplication.Instance);
    }

    /**
     * Wraps the id in a new single-entry map under the key ta_account_id before handing it to
     * AppsFlyer as additional data.
     */
    public static void setTaUserId(String TaUserId) {
        Log.d(TAG, "android setTaUserId.." + TaUserId);
        HashMap<String, Object> data = new HashMap<>();
        data.put( "ta_account_id", TaUserId);
        AppsFlyerLib.getInstance().setAdditionalData(data);
    }
    /*********
     * firebase events
     * *********
     */
    public static void fireBaseEvent(String key, HashMap<String,String> params) {
        // A null map is treated as no parameters, so the event is still logged.
        if (params == null) {
            params = new HashMap<>();
        }
        Log.d(TAG,"FirebaseEvent"+key);
        Log.d(TAG,"FirebaseEvent"+params.toString());
        // Flattens the map into two parallel arrays of equal length, where keys[i] pairs with
        // values[i]. For example, {lv=5} gives [lv] and [5]. The order follows HashMap iteration,
        // which is not fixed.
        String[] paramsKey = new String[params.size()];
        String[] paramsValue = new String[params.size()];

        int i = 0;
        for (String _key : params.keySet()) {
            paramsKey[i] = _key;
            paramsValue[i] = params.get(_key);
            i++;
        }

        Analytics.logEvent(key, paramsKey, paramsValue);
    }
  

    public static String getSDKVersion () {
        return GATAAgent.getVersionCode();
    }

     
   
 
    /**
     * Opens the url with ACTION_VIEW on the UI thread. If no installed app handles it,
     * startActivity throws ActivityNotFoundException.
     */
    public static void showRate (final String url)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "rate url :" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Passes activity results to the SDK together with the stored activity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GaeaGame.onActivityResult(activity, requestCode, resultCode, data);
    }

    /*****
     * agreement
     */

    //隐私协议
    public static String GetAgreementPrivacy(String language) {
        // Converts the SDK's return value with toString, so a null return would throw
        // NullPointerException.
        return GaeaGame.getAgreementPrivacy(language).toString();
    }

    //使用条款
    public static String GetAgreementTermsOfUse(String language){
        return GaeaGame.getAgreementTermsOfUse(language).toString();
    }

    /**
     * Confirms on the UI thread and sends nothing back to Unity.
     */
    public static void confirmAgreement() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GaeaGame.confirmAgreement();
            }
        });
    }

    public static void checkAgreement() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GaeaGame.checkAgreement(new GaeaGameCallback() {
                    @Override
                    public void onComplete(int code, String msg) {
                        // A non-success code leaves checkResult at 0. On success, msg must parse
                        // as an int. Only 1 maps to SUCCESS_CODE, so for example msg "0" sends
                        // CANCEL_CODE. The raw msg is passed to Unity in both cases.
                        int checkResult = 0;
                        if (code == GaeaGame.SUCCESS_CODE) {
                            checkResult =  Integer.parseInt(msg);
                        }
                       
                        SendMessageToUnity("CheckAgreementCallBack",checkResult == 1?GaeaGame.SUCCESS_CODE:GaeaGame.CANCEL_CODE,msg);
                    }
                });
            }
        });

        
    }

    /*****
     * facebook share
     * @param url
     */

    public static void shareFBLink(final String url){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GaeaGame.shareFBLink(activity, url, new GaeaGameCallback() {
                    @Override
                    public void onComplete(int code, String result) {
                        // Unity receives the share outcome as FacebookShareLinkBuffCallBack.
                        SendMessageToUnity("FacebookShareLinkBuffCallBack", code, result);
                    }
                });
            }
        });
    }

    public static void shareFBPhoto(final byte[] buff, final int width, final int height){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.outWidth = width;
                newOpts.outHeight = height;
                // Decodes the whole buffer as an encoded image. decodeByteArray returns null when
                // the bytes can't be decoded, and that value is handed to the SDK unchanged.
                Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
                GaeaGame.shareFBPhoto(activity, bitmap, new GaeaGameCallback() {
                    @Override
                    public void onComplete(int code, String result) {
                        // Unity receives the photo share outcome as
                        // FacebookShareImageBuffCallBack.
                        SendMessageToUnity("FacebookShareImageBuffCallBack", code, result);
                    }
                });
            }
        });
    }

    public static void shareFBVideo(final Uri videoUri){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback body is empty, so Unity gets no message for video shares.
                GaeaGame.shareFBVideo(activity, videoUri, new GaeaGameCallback() {
                    @Override
                    public void onComplete(int i, String s) {
                    }
                });
            }
        });
    }
   
    /**
     * The cache flag is cleared before Game is started, so the new Game sees the cleared flag.
     */
    public static void ClearCacheCopyFile() {
        FileUtils.getInstance(activity).clearCacheFlag();
        // Runs on the caller's thread and launches the Game activity from the stored activity.
        Intent intent = new Intent(activity, Game.class);
        activity.startActivity(intent);
    }

    public static void SendMessageToUnity(String funName, int code, String result) {
        // Unity receives one string, so code and result are joined with the <<<>>> separator. For
        // example, code 0 and "ok" become "0<<<>>>ok", sent to the SocialKit object's method named
        // funName.
        UnityPlayer.UnitySendMessage("SocialKit", funName, code + "<<<>>>" + result);
    }

    /***
     * scan file
     * @param filePath
     */
    public static void scanFile(final String filePath) {
        // Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE so the media scanner indexes the file. A
        // missing file is only logged, and Unity is not told.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "  -------save-----  filePath  " + filePath);
                File file = new File(filePath);
                Log.i(TAG, "img path is " + filePath);
                if (file.exists()) {
                    Log.i(TAG, "file exit");
                    Uri localUri = Uri.fromFile(file);
                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                    activity.sendBroadcast(localIntent);
                } else {
                    Log.i(TAG, "file not exit");

                }
            }
        });
    }

    /**
     * Checks whether READ_EXTERNAL_STORAGE is granted. If not, it requests WRITE_EXTERNAL_STORAGE
     * and returns false at once. The user's answer arrives later through the Activity's permission
     * callback, so callers must ask again after that.
     */
    public static boolean  isHaveWritePermission () {
        boolean storageReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!storageReadPermission) {
            requestStorageWritePermission();
            return false ;
        }
        return true;
    }

    static void requestStorageWritePermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_WRITE_REQUEST_CODE);
    }

    /**
     * The heap figures are only logged. The returned string carries device totalMem and availMem
     * in bytes joined by an underscore, for example "4000000000_1500000000".
     */
    static String getMemoryInfo() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        int memory = am.getMemoryClass();
        Log.d(TAG, "memory: " + memory);

        //最大分配内存
        float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
        Log.d(TAG, "getMemeoryInfo: maxMemory " + maxMemory);
        //总分配内存
        float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
        Log.d(TAG, "getMemeoryInfo: totalMemory " + totalMemory);
        //空闲内存
        float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
        Log.d(TAG, "getMemeoryInfo: freeMemory " + freeMemory);


        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Dividing bytes by 1024*1024 gives megabytes. For example, 2147483648 bytes becomes
        // 2048.0.
        double availMem = mi.availMem * 1.0 / (1024 * 1024);
        Log.d(TAG, "getMemeoryInfo: MemoryInfo availMem " + availMem);
        double totalMem = mi.totalMem * 1.0 / (1024 * 1024);
        Log.d(TAG, "getMemeoryInfo: MemoryInfo totalMem " + totalMem);
        return mi.totalMem + "_" + mi.availMem;
    }

    

}
