/*
 * Holds the SDK build string as a compile-time constant.
 */
package com.welbetec.gotsdk;

public class GaeaGameSdkVersion {
    /**
     * SDK版本
     */
    public static final String BUILD = "V0.1.2";
}
