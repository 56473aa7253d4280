/*
 * Static entry point for the game SDK. Each public method hands its work to a helper for Google
 * purchases, Facebook or Google login, Facebook sharing, web help pages, agreement checks or
 * AppsFlyer events, and methods that take a GaeaGameCallback get their result through it as an int
 * code and a message. init sets the shared game_id and may reset the stored device ID. It then
 * delays GaeaGameHttpMethods.doSdkInit until GaeaGameUtil.initGoogleAdid reports completion. The
 * host activity passes its onActivityResult calls to onActivityResult here, so the share, login
 * and web dialog handlers see their results.
 */
package com.welbetec.gotsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.welbetec.gotsdk.internal.GaeaGameADUtil;
import com.welbetec.gotsdk.internal.GaeaGameSharedPreferencesUtil;
import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.googleinapp.GaeaGameOrderInfo;
import com.welbetec.gotsdk.internal.googleinapp.GaeaGooglePurchase;
import com.welbetec.gotsdk.internal.http.GaeaGameHttpMethods;
import com.welbetec.gotsdk.internal.login.GaeaGameFaceBookLogin;
import com.welbetec.gotsdk.internal.login.GaeaGameGoogleLogin;
import com.welbetec.gotsdk.internal.login.GaeaUserInfo;
import com.welbetec.gotsdk.internal.share.GaeaGameFBShare;
import com.welbetec.gotsdk.internal.ui.GaeaWebDialog;

import java.util.List;

public class GaeaGame {
    private static final String TAG = "GaeaGame";
    /**
     * 游戏ID
     */
    public static String game_id;
    /**
     * 登录或支付成功
     */
    public static final int SUCCESS_CODE = 90000;
    /**
     * 登录或支付取消
     */
    public static final int CANCEL_CODE = 90001;
    /**
     * 登录或支付失败
     */
    public static final int ERROR_CODE = 90002;
    /**
     * 设备上没有安装FaceBook
     */
    public static final int NO_INSTALL_FACEBOOK = 90005;

    /**
     * 初始化SDK
     */
    public static void init(final Activity activity, String game_id, final GaeaGameCallback callback) {
        // Reads the stored device ID; this is null when none has been saved yet, and the isEmpty
        // check below lets null through unchanged.
        String device_id = GaeaGameSharedPreferencesUtil.getDeviceID();
        // 全零的deviceID无效，改用本地AndroidId并清除authId
        if (!TextUtils.isEmpty(device_id) && device_id.equals("00000000-0000-0000-0000-000000000000")) {
            // setDeviceID ignores empty input, so if getLocalAndroidId yields nothing, the old
            // stored ID stays in place.
            GaeaGameSharedPreferencesUtil.setDeviceID(GaeaGameUtil.getLocalAndroidId());
            // The auth ID saved under gaea_authId is overwritten along with the device ID, so a
            // later read of that key no longer returns the value tied to the old ID.
            GaeaGameSharedPreferencesUtil.setString("gaea_authId", "");
        }
        // Static and shared by the whole SDK; it is set before the purchase and network steps
        // below start.
        GaeaGame.game_id = game_id;
        GaeaGooglePurchase.init(activity);
        // doSdkInit runs only from this listener, so the init callback can fire no earlier than
        // the advertising ID step's onComplete; if onComplete never comes, neither does doSdkInit.
        GaeaGameUtil.initGoogleAdid(new GaeaGameUtil.IGetDeviceIdListener() {
            @Override
            public void onComplete() {
                GaeaGameHttpMethods.doSdkInit(activity, callback);
            }
        });
    }

    /**
     * 登录
     */
    public static void login(Activity activity, LoginType type, GaeaGameCallback callback) {
        // The three checks are separate ifs; a null type matches none of them, so nothing happens
        // and the callback is never called.
        if (type == LoginType.FB) {
            GaeaGameFaceBookLogin.getInstance().login(activity, callback);
        }
        if (type == LoginType.GOOGLE) {
            GaeaGameGoogleLogin.getInstance().login(activity, callback);
        }
        if (type == LoginType.AUTO) {
            // Auto login reads the auth ID and login type from the GaeaUserInfo singleton and
            // passes true as doLogin's third argument.
            GaeaGameHttpMethods.doLogin(GaeaUserInfo.getInstance().getAuthId(), GaeaUserInfo.getInstance().getLoginType(), true, callback);
        }
    }

    /**
     * 获取FaceBook或GooGle AuthId
     */
    public static void getAuthId(Activity activity, LoginType type, GaeaGameCallback callback) {
        // Only FB and GOOGLE are handled; AUTO or null leaves the callback uncalled.
        if (type == LoginType.FB) {
            GaeaGameFaceBookLogin.getInstance().getAuth(activity, callback);
        }
        if (type == LoginType.GOOGLE) {
            GaeaGameGoogleLogin.getInstance().getAuth(activity, callback);
        }
    }

    /**
     * 支付
     */
    public static void pay(Activity activity, String serverId, String roleId, String productId, String curProductId, String gameOrderId,
                           String payExt, int roleLevel, GaeaGameCallback gotSDKCallBack) {
        // Copies every argument into one order object, which a new GaeaGooglePurchase, created for
        // this call, receives through startPurCharse.
        GaeaGameOrderInfo orderInfo = new GaeaGameOrderInfo();
        orderInfo.setProductId(productId);
        orderInfo.setCurProductId(curProductId);
        orderInfo.setServerId(serverId);
        orderInfo.setRoleId(roleId);
        orderInfo.setGameOrderId(gameOrderId);
        orderInfo.setPayExt(payExt);
        orderInfo.setRoleLevel(roleLevel);
        GaeaGooglePurchase purchase = new GaeaGooglePurchase();
        purchase.startPurCharse(activity, orderInfo, gotSDKCallBack);
    }

    public static void getProductInfo(List<String> mProductDetails, GaeaGameCallback callback) {
        // A fresh GaeaGooglePurchase handles each query, and mProductDetails is handed over as is.
        GaeaGooglePurchase purchase = new GaeaGooglePurchase();
        purchase.getProductInfo(mProductDetails, callback);
    }

    public static void getPurchaseInfo(GaeaGameCallback callback) {
        GaeaGooglePurchase purchase = new GaeaGooglePurchase();
        purchase.getPurchaseInfo(callback);
    }

    /**
     * 打开客服中心
     */
    public static void helperCenter(Activity activity, String serverId, String account, String roleName, String roleId, String roleLevel, int type) {
        // Takes no callback; roleLevel is a String here, unlike the int roleLevel in pay.
        GaeaGameHttpMethods.doWebHelperCenter(activity, serverId, account, roleName, roleId, roleLevel, type);
    }

    /**
     * 打开联系我们
     */
    public static void contactUs(Activity activity, String serverId, String account, String roleName, String roleId, String roleLevel, int type) {
        GaeaGameHttpMethods.doWebContactUs(activity, serverId, account, roleName, roleId, roleLevel, type);
    }

    /**
     * 获取隐私协议地址
     */
    public static Uri getAgreementPrivacy(final String code) {
        return GaeaGameHttpMethods.getAgreementPrivacy(code);
    }

    /**
     * 获取使用条款地址
     */
    public static Uri getAgreementTermsOfUse(final String code) {
        return GaeaGameHttpMethods.getAgreementTermsOfUse(code);
    }

    /**
     * 确认隐私协议
     */
    public static void confirmAgreement() {
        GaeaGameHttpMethods.confirmAgreement();
    }

    /**
     * 查询是否需要确认隐私协议
     */
    public static void checkAgreement(GaeaGameCallback callback) {
        GaeaGameHttpMethods.checkAgreement(callback);
    }

    /**
     * 分享到Facebook-Link
     */
    public static void shareFBLink(Activity activity, String link, GaeaGameCallback callback) {
        // A new share object bound to this activity and callback is made for each share call; the
        // photo and video methods below follow the same pattern.
        GaeaGameFBShare gaeaGameFBShare = new GaeaGameFBShare(activity, callback);
        gaeaGameFBShare.shareLink(link);
    }

    /**
     * 分享到Facebook-Photo
     */
    public static void shareFBPhoto(Activity activity, Bitmap photo, GaeaGameCallback callback) {
        GaeaGameFBShare gaeaGameFBShare = new GaeaGameFBShare(activity, callback);
        gaeaGameFBShare.sharePhoto(photo);
    }

    /**
     * 分享到Facebook-Video
     */
    public static void shareFBVideo(Activity activity, Uri videoUrl, GaeaGameCallback callback) {
        GaeaGameFBShare gaeaGameFBShare = new GaeaGameFBShare(activity, callback);
        gaeaGameFBShare.shareVideo(videoUrl);
    }

    /**
     * 打点事件
     */
    public static void appsflyerTrackEvent(String eventName, String serverId, String userId, String levelStr) {
        GaeaGameADUtil.appsflyerTrackEvent(eventName, serverId, userId, levelStr);
    }

    /**
     * 通过 GaeaGame.onActivityResult转发给SDK调用
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // All four handlers receive every result in turn, and nothing here filters by requestCode,
        // so each one is also handed codes that belong to the others; Google login additionally
        // gets the activity's window.
        GaeaGameFBShare.onActivityResult(requestCode, resultCode, data);
        GaeaGameFaceBookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        GaeaGameGoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data, activity.getWindow());
        GaeaWebDialog.onActivityResult(requestCode, resultCode, data);
    }
}
