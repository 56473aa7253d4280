package com.welbetec.gotsdk.internal.http;

/**
 * Passport server URLs. They are empty until GaeaGameHttpURL.initGameURLHost has put the host in
 * front of each path.
 */
public class GaeaGameHttpConstant {
    // 接口
    public static String PASSPORT_API_INIT_URL;
    public static String PASSPORT_API_LOGIN_URL;
    public static String PASSPORT_API_CREATEORDER_URL;
    public static String PASSPORT_API_CREATE_SUBSCRIPTION_ORDER_URL;
    public static String PASSPORT_API_PAYMENT_URL;
    public static String PASSPORT_API_AGREEMENT_CHECK_URL;
    public static String PASSPORT_API_AGREEMENT_CONFIRM_URL;
    // 网页
    public static String PASSPORT_WEB_HELPER_CENTER_URL;
    public static String PASSPORT_WEB_CONTACT_US_URL;
    public static String PASSPORT_WEB_PRIVACY_URL;
    public static String PASSPORT_WEB_TERMS_OF_USE_URL;
}
