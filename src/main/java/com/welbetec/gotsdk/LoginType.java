package com.welbetec.gotsdk;

/**
 * 登录方式
 */
public enum LoginType {
    /**
     * 自动登录
     */
    AUTO,
    /**
     * FaceBook第三方登录
     */
    FB,
    /**
     * GooGle第三方登录
     */
    GOOGLE;
}
