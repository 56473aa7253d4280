// Stand-in for the GATA analytics SDK's GATAAgent (the SDK is not served here): every call is
// logged with what it was given; version and channel are read from the app's own package.
package com.gata.android.gatasdkbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class GATAAgent {
    public static final String TAG = "GATAAgent";
    /** Manifest <meta-data> name that holds the channel. */
    public static final String CHANNEL_META_KEY = "GATA_CHANNEL";

    private static Context context;

    public static void setCollectDeviceInfo(boolean collect) {
        Log.d(TAG, "setCollectDeviceInfo " + collect);
    }

    public static void initGATA(Context ctx) {
        context = ctx.getApplicationContext();
        Log.d(TAG, "initGATA " + context.getPackageName());
    }

    public static void gaeaLogin(String userId) {
        Log.d(TAG, "gaeaLogin " + userId);
    }

    public static void roleCreate(String roleId, String serverId) {
        Log.d(TAG, "roleCreate " + roleId + " " + serverId);
    }

    public static void roleLogin(String roleId, String serverId, int level) {
        Log.d(TAG, "roleLogin " + roleId + " " + serverId + " " + level);
    }

    public static void roleLogout() {
        Log.d(TAG, "roleLogout");
    }

    public static void setLevel(int level) {
        Log.d(TAG, "setLevel " + level);
    }

    public static void setEvent(String eventName) {
        Log.d(TAG, "setEvent " + eventName);
    }

    public static void setEvent(String eventName, String content) {
        Log.d(TAG, "setEvent " + eventName + " " + content);
    }

    public static void setEvent(String eventName, Map<String, String> content) {
        Log.d(TAG, "setEvent " + eventName + " " + content);
    }

    public static void beginEvent(String eventName) {
        Log.d(TAG, "beginEvent " + eventName);
    }

    public static void endEvent(String eventName, Map<String, String> content) {
        Log.d(TAG, "endEvent " + eventName + " " + content);
    }

    public static void registDeviceToken(String token) {
        Log.d(TAG, "registDeviceToken " + token);
    }

    /** versionName from the app's package info, or null when it cannot be read. */
    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    /** versionCode from the app's package info as a String, or null when it cannot be read. */
    public static String getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? null : String.valueOf(info.versionCode);
    }

    /** The GATA_CHANNEL meta-data of the application, or null when absent. */
    public static String getChannel() {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            return meta == null ? null : meta.getString(CHANNEL_META_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
