/*
 * Builds the passport server requests the SDK makes and turns each answer into a GaeaGameCallback
 * result. Each API call starts from gameParams, adds its own fields and hands the map to
 * GaeaGameHttpUtil.asyncRequest, which calls back on the main thread. The URLs are read from
 * GaeaGameHttpConstant, so they are null unless GaeaGameHttpURL.initGameURLHost ran first. A
 * transport failure always reports ERROR_CODE with the exception text. The web helpers instead
 * append the same identity fields as query parameters and open a full-screen web dialog.
 */
package com.welbetec.gotsdk.internal.http;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.welbetec.gotsdk.GaeaGame;
import com.welbetec.gotsdk.GaeaGameCallback;
import com.welbetec.gotsdk.entity.GaeaAccountEntity;
import com.welbetec.gotsdk.internal.GaeaConfig;
import com.welbetec.gotsdk.internal.GaeaGameADUtil;
import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.GaeaLog;
import com.welbetec.gotsdk.internal.login.GaeaUserInfo;
import com.welbetec.gotsdk.internal.ui.DialogFragmentHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's calls to the passport server. Callbacks run on the main thread.
 */
public class GaeaGameHttpMethods {
    private static final String TAG = "GaeaGameHttpMethods";

    /**
     * The game and device that every request names.
     */
    private static Map<String, String> gameParams() {
        // A TreeMap keeps keys sorted, so the form body lists its fields alphabetically; a login,
        // for example, sends auth_id, game_id, login_type, udid.
        Map<String, String> params = new TreeMap<>();
        params.put("game_id", GaeaGame.game_id);
        params.put("udid", GaeaGameUtil.getLocalDeviceId());
        return params;
    }

    /**
     * 初始化: fetches the game's settings and hands them to GaeaConfig, which reports SUCCESS_CODE.
     * Any failure reports ERROR_CODE.
     */
    public static void doSdkInit(Activity activity, final GaeaGameCallback callback) {
        Map<String, String> params = gameParams();
        GaeaGameHttpUtil.asyncRequest(GaeaGameHttpConstant.PASSPORT_API_INIT_URL, params, new IHttpResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "doSdkInit " + response);
                // Unlike login and agreement checks, a server-side failure here reports ERROR_CODE
                // and drops the server's own code.
                if (!response.getSuccess()) {
                    callback.onComplete(GaeaGame.ERROR_CODE, response.getMessage());
                    return;
                }
                try {
                    // String.valueOf yields the text "null" when the answer had no data object,
                    // and that text is passed on as is. A JSONException raised while GaeaConfig
                    // parses it becomes ERROR_CODE with its message.
                    GaeaConfig.initServerConfig(String.valueOf(response.getData()), callback);
                } catch (JSONException e) {
                    callback.onComplete(GaeaGame.ERROR_CODE, e.getMessage());
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onComplete(GaeaGame.ERROR_CODE, error.getMessage());
            }
        });
    }

    /**
     * 登录: on success the callback gets 90000 and the account as JSON
     * ({"login_token":..,"login_type":..,"type":"register"|"login","uid":..}).
     */
    public static void doLogin(final String authId, final String loginType, final boolean isAuto, final GaeaGameCallback callback) {
        Map<String, String> params = gameParams();
        params.put("auth_id", authId);
        params.put("login_type", loginType);
        GaeaGameHttpUtil.asyncRequest(GaeaGameHttpConstant.PASSPORT_API_LOGIN_URL, params, new IHttpResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "doLogin " + response);
                if (!response.getSuccess()) {
                    callback.onComplete(response.getCode(), response.getMessage());
                    return;
                }
                // optString gives an empty string for any field the data object lacks, so the
                // entity holds "" rather than null.
                JSONObject data = (JSONObject) response.getData();
                GaeaAccountEntity entity = new GaeaAccountEntity();
                entity.setLogin_token(data.optString("login_token"));
                entity.setLogin_type(data.optString("login_type"));
                entity.setType(data.optString("type"));
                entity.setUid(data.optString("uid"));
                // The token is stored after every successful login, whether automatic or not.
                GaeaUserInfo.getInstance().setLoginToken(entity.getLogin_token());
                // Facebook/Google登录后记住该账号, 下次自动登录使用
                if (!isAuto) {
                    GaeaUserInfo.getInstance().setAuthId(authId);
                    GaeaUserInfo.getInstance().setLoginType(loginType);
                }
                // type decides which ad event fires: "register" for a new account, "login" for an
                // existing one. Any other value fires neither, yet the callback still reports
                // success.
                if ("register".equals(entity.getType())) {
                    GaeaGameADUtil.setRegistEvent(entity.getLogin_type(), entity.getUid());
                } else if ("login".equals(entity.getType())) {
                    GaeaGameADUtil.setLoginEvent(entity.getLogin_type(), entity.getUid());
                }
                // The game receives the entity as a Gson JSON string, not the server's raw data
                // object.
                callback.onComplete(GaeaGame.SUCCESS_CODE, new Gson().toJson(entity));
            }

            @Override
            public void onError(Exception error) {
                callback.onComplete(GaeaGame.ERROR_CODE, error.getMessage());
            }
        });
    }

    /**
     * 客服中心
     */
    public static void doWebHelperCenter(Activity activity, String serverId, String account, String roleName, String roleId, String roleLevel, int type) {
        showWebPage(activity, GaeaGameHttpConstant.PASSPORT_WEB_HELPER_CENTER_URL, serverId, account, roleName, roleId, roleLevel, type);
    }

    /**
     * 联系我们
     */
    public static void doWebContactUs(Activity activity, String serverId, String account, String roleName, String roleId, String roleLevel, int type) {
        showWebPage(activity, GaeaGameHttpConstant.PASSPORT_WEB_CONTACT_US_URL, serverId, account, roleName, roleId, roleLevel, type);
    }

    /**
     * appendQueryParameter percent-encodes each value, so role names with spaces or non-ASCII
     * letters stay intact; type becomes its decimal text, so 2 is sent as "2".
     */
    private static void showWebPage(Activity activity, String pageUrl, String serverId, String account, String roleName, String roleId, String roleLevel, int type) {
        String url = Uri.parse(pageUrl).buildUpon()
                .appendQueryParameter("game_id", GaeaGame.game_id)
                .appendQueryParameter("udid", GaeaGameUtil.getLocalDeviceId())
                .appendQueryParameter("server_id", serverId)
                .appendQueryParameter("account", account)
                .appendQueryParameter("role_name", roleName)
                .appendQueryParameter("role_id", roleId)
                .appendQueryParameter("role_level", roleLevel)
                .appendQueryParameter("type", String.valueOf(type))
                .build().toString();
        GaeaLog.i(TAG, "web page : " + url);
        // Shows the page in a full-screen dialog over the given activity rather than in an
        // external browser.
        DialogFragmentHelper.showFullScreenWebDialog(activity.getFragmentManager(), url);
    }

    /**
     * 隐私协议地址
     */
    public static Uri getAgreementPrivacy(String code) {
        // code is sent as the language query value; this only builds an address and makes no
        // request.
        return Uri.parse(GaeaGameHttpConstant.PASSPORT_WEB_PRIVACY_URL).buildUpon()
                .appendQueryParameter("language", code).build();
    }

    /**
     * 使用条款地址
     */
    public static Uri getAgreementTermsOfUse(String code) {
        return Uri.parse(GaeaGameHttpConstant.PASSPORT_WEB_TERMS_OF_USE_URL).buildUpon()
                .appendQueryParameter("language", code).build();
    }

    /**
     * 查询是否需要确认协议: 90000 with "1" (must still confirm) or "0" (already confirmed).
     */
    public static void checkAgreement(final GaeaGameCallback callback) {
        Map<String, String> params = gameParams();
        GaeaGameHttpUtil.asyncRequest(GaeaGameHttpConstant.PASSPORT_API_AGREEMENT_CHECK_URL, params, new IHttpResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "checkAgreement " + response);
                if (!response.getSuccess()) {
                    callback.onComplete(response.getCode(), response.getMessage());
                    return;
                }
                JSONObject data = (JSONObject) response.getData();
                // optInt returns 0 when need_confirm is absent, so a missing field reads as "0",
                // already confirmed.
                callback.onComplete(GaeaGame.SUCCESS_CODE, String.valueOf(data.optInt("need_confirm")));
            }

            @Override
            public void onError(Exception error) {
                callback.onComplete(GaeaGame.ERROR_CODE, error.getMessage());
            }
        });
    }

    /**
     * 确认协议; the result is only logged.
     */
    public static void confirmAgreement() {
        // Sends only game_id and udid, with no account or login token.
        Map<String, String> params = gameParams();
        GaeaGameHttpUtil.asyncRequest(GaeaGameHttpConstant.PASSPORT_API_AGREEMENT_CONFIRM_URL, params, new IHttpResultListener() {
            @Override
            public void onComplete(GaeaResponse response) {
                GaeaLog.i(TAG, "confirmAgreement " + response);
            }

            @Override
            public void onError(Exception error) {
                GaeaLog.e(TAG, "confirmAgreement error : " + error.getMessage());
            }
        });
    }
}
