/*
 * Stores SDK identifiers and flags in one private SharedPreferences file, which is opened lazily
 * through the application context and cached in the static spInstance. Typed getters and setters
 * cover the device ID, a GUID, the Google advertising ID and its enabled flag, and generic methods
 * handle other string keys. Every write uses commit, so it completes synchronously on the calling
 * thread. The device ID, GUID and advertising ID setters ignore empty input, and getGaeaGuid
 * creates and saves a random UUID the first time it finds none.
 */
package com.welbetec.gotsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welbetec.gotsdk.GaeaSDKApplication;

import java.util.UUID;

/**
 * 本地存储,用于存储 deviceID、Guid、adid 等数据
 */
public class GaeaGameSharedPreferencesUtil {
    private static final String TAG = "GaeaGameSharedPreferencesUtil";
    private static final String READER_PREFERENCE = "accesstoken_preference";
    /**
     * Public and mutable; setting it to null makes the next getSharedPreferences call reopen the
     * file.
     */
    public static SharedPreferences spInstance = null;

    public static SharedPreferences getSharedPreferences() {
        // GaeaSDKApplication.onCreate must have run before this first call, because getContext
        // throws until then.
        if (spInstance == null) {
            spInstance = GaeaSDKApplication.getContext().
                    getSharedPreferences(READER_PREFERENCE, Context.MODE_PRIVATE);
        }
        return spInstance;
    }

    /**
     * 获取deviceID
     */
    public static String getDeviceID() {
        GaeaLog.i(TAG, "获取deviceID");
        SharedPreferences spInstance = getSharedPreferences();
        // Returns null, not a generated ID, when no device ID was saved.
        String device_id = spInstance.getString("GAEA_DEVICE_ID", null);
        GaeaLog.i(TAG, "获取deviceID ===> " + device_id);
        return device_id;
    }

    /**
     * 保存deviceID
     */
    public static void setDeviceID(String device_id) {
        GaeaLog.i(TAG, "保存deviceID");
        SharedPreferences spInstance = getSharedPreferences();
        SharedPreferences.Editor spEditor = spInstance.edit();
        // The editor is created before this check, but nothing is written for null or empty input,
        // so an existing value is kept.
        if (TextUtils.isEmpty(device_id)) {
            return;
        }
        spEditor.putString("GAEA_DEVICE_ID", device_id);
        // commit writes synchronously and returns a success flag, which is not checked here.
        spEditor.commit();
    }


    /**
     * 保存guid
     */
    public static void setGaeaGuid(String guid) {
        GaeaLog.i(TAG, "保存Guid");
        SharedPreferences spInstance = getSharedPreferences();
        SharedPreferences.Editor spEditor = spInstance.edit();
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        spEditor.putString("GAEA_GUID", guid);
        spEditor.commit();
    }

    /**
     * 获取Guid
     */
    public static String getGaeaGuid() {
        GaeaLog.i(TAG, "获取Guid");
        SharedPreferences spInstance = getSharedPreferences();
        String guid = spInstance.getString("GAEA_GUID", null);
        // Only null triggers generation; a stored empty value is returned as is, though
        // setGaeaGuid itself never stores one.
        if (guid == null) {
            // The new UUID is saved before it is returned, so later calls return the same value.
            guid = UUID.randomUUID().toString();
            setGaeaGuid(guid);
        }
        GaeaLog.i(TAG, "获取Guid ===> " + guid);
        return guid;
    }


    /**
     * 保存google_adid
     */
    public static void setGoogleAdid(String google_adid) {
        GaeaLog.i(TAG, "保存adid");
        SharedPreferences spInstance = getSharedPreferences();
        SharedPreferences.Editor spEditor = spInstance.edit();
        if (TextUtils.isEmpty(google_adid)) {
            return;
        }
        spEditor.putString("GOOGLE_ADID", google_adid);
        spEditor.commit();
    }

    /**
     * 获取google_adid
     */
    public static String getGoogleAdid() {
        GaeaLog.i(TAG, "获取adid");
        SharedPreferences spInstance = getSharedPreferences();
        String google_adid = spInstance.getString("GOOGLE_ADID", null);
        GaeaLog.i(TAG, "获取adid ===> " + google_adid);
        return google_adid;
    }

    /**
     * 保存google_adid_isEnabled
     */
    public static void setAdidIsEnabled(boolean isEnabled) {
        GaeaLog.i(TAG, "保存adid_isEnabled");
        SharedPreferences spInstance = getSharedPreferences();
        SharedPreferences.Editor spEditor = spInstance.edit();
        spEditor.putBoolean("GOOGLE_ADID_ISENABLED", isEnabled);
        spEditor.commit();
    }

    /**
     * 获取google_adid_isEnabled
     */
    public static boolean getAdidIsEnabled() {
        GaeaLog.i(TAG, "获取adid_isEnabled");
        SharedPreferences spInstance = getSharedPreferences();
        // Defaults to true when nothing was saved, so the advertising ID counts as enabled until
        // setAdidIsEnabled stores false.
        boolean isEnabled = spInstance.getBoolean("GOOGLE_ADID_ISENABLED", true);
        GaeaLog.i(TAG, "获取adid_isEnabled ===> " + isEnabled);
        return isEnabled;
    }

    /**
     * 保存key value 类型的字符串数据
     */
    public static void setString(String key, String value) {
        GaeaLog.i(TAG, "setString " + " key : " + key + ", value : " + value);
        SharedPreferences spInstance = getSharedPreferences();
        SharedPreferences.Editor spEditor = spInstance.edit();
        // Unlike the typed setters, this writes empty values too; putString with a null value
        // removes the key.
        spEditor.putString(key, value);
        spEditor.commit();
    }

    /**
     * 获取key value 类型的字符串数据
     */
    public static String getString(String key) {
        SharedPreferences spInstance = getSharedPreferences();
        // Returns null for a missing key; if the key holds a value of another type, getString
        // throws ClassCastException.
        String value = spInstance.getString(key, null);
        GaeaLog.i(TAG, "getString " + " key : " + key + ", value : " + value);
        return value;
    }

}
