/*
 * Callback that receives an int result code and a message string.
 */
package com.welbetec.gotsdk;

/**
 * 登录或支付结果回调
 */
public interface GaeaGameCallback {
    void onComplete(int resultCode, String msg);
}
