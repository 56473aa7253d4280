/*
 * Reads the server host from the app's manifest meta-data and builds every passport endpoint URL
 * from it by plain string joining. initGameURLHost must run before any request in
 * GaeaGameHttpMethods, which reads these URLs at call time.
 */
package com.welbetec.gotsdk.internal.http;

import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.GaeaLog;

public class GaeaGameHttpURL {
    private static final String TAG = "GaeaGameHttpURL";
    /**
     * 服务器地址, from the manifest meta-data "com.gaeamobile.sdk.host", e.g. http://127.0.0.1:18765
     */
    public static String host;

    public static void initGameURLHost() {
        // Joining is plain concatenation: a null host gives "null/api/init", and a host ending in
        // "/" gives a double slash before each path.
        host = (String) GaeaGameUtil.getAppMetaData("com.gaeamobile.sdk.host");
        GaeaLog.i(TAG, "host : " + host);
        GaeaGameHttpConstant.PASSPORT_API_INIT_URL = host + "/api/init";
        GaeaGameHttpConstant.PASSPORT_API_LOGIN_URL = host + "/api/login";
        GaeaGameHttpConstant.PASSPORT_API_CREATEORDER_URL = host + "/api/order/create";
        GaeaGameHttpConstant.PASSPORT_API_CREATE_SUBSCRIPTION_ORDER_URL = host + "/api/order/create_subscription";
        GaeaGameHttpConstant.PASSPORT_API_PAYMENT_URL = host + "/api/payment/google";
        GaeaGameHttpConstant.PASSPORT_API_AGREEMENT_CHECK_URL = host + "/api/agreement/check";
        GaeaGameHttpConstant.PASSPORT_API_AGREEMENT_CONFIRM_URL = host + "/api/agreement/confirm";
        GaeaGameHttpConstant.PASSPORT_WEB_HELPER_CENTER_URL = host + "/web/helper_center";
        GaeaGameHttpConstant.PASSPORT_WEB_CONTACT_US_URL = host + "/web/contact_us";
        GaeaGameHttpConstant.PASSPORT_WEB_PRIVACY_URL = host + "/web/agreement/privacy";
        GaeaGameHttpConstant.PASSPORT_WEB_TERMS_OF_USE_URL = host + "/web/agreement/terms_of_use";
    }
}
