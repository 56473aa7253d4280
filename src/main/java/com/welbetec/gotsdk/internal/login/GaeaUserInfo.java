/*
 * Holds the current login type, auth id and login token in a lazily built singleton. The type and
 * auth id are persisted through GaeaGameSharedPreferencesUtil under "gaea_"-prefixed keys and read
 * back when the instance is created. The token lives only in memory and is null until
 * setLoginToken is called.
 */
package com.welbetec.gotsdk.internal.login;

import android.text.TextUtils;

import com.welbetec.gotsdk.internal.GaeaGameSharedPreferencesUtil;
import com.welbetec.gotsdk.internal.GaeaGameUtil;

public class GaeaUserInfo {
    public static final String GUEST_LOGIN = "guest";
    public static final String GOOGLE_LOGIN = "google";
    public static final String FACEBOOK_LOGIN = "facebook";
    public volatile static GaeaUserInfo mSingleton;
    private String loginType;
    private String loginToken;
    private String authId;

    private GaeaUserInfo() {
        loginType = GaeaGameSharedPreferencesUtil.getString("gaea_"+"loginType");
        // With no stored type, it defaults to guest and persists that, so later launches read
        // "guest" back.
        if (TextUtils.isEmpty(loginType)) {
            setLoginType(GUEST_LOGIN);
        }
        authId = GaeaGameSharedPreferencesUtil.getString("gaea_"+"authId");
        // With no stored id, it falls back to the local device id, which is also persisted.
        if (TextUtils.isEmpty(authId)) {
            setAuthId(GaeaGameUtil.getLocalDeviceId());
        }
    }

    /**
     * 获取单例,线程安全
     */
    public static GaeaUserInfo getInstance() {
        if (mSingleton == null) {
            synchronized (GaeaUserInfo.class) {
                if (mSingleton == null) {
                    mSingleton = new GaeaUserInfo();
                }
            }
        }
        return mSingleton;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setLoginType(String loginType) {
        // Writes the preference before the field; setAuthId follows the same pattern.
        GaeaGameSharedPreferencesUtil.setString("gaea_"+"loginType", loginType);
        this.loginType = loginType;
    }

    public void setAuthId(String authId) {
        GaeaGameSharedPreferencesUtil.setString("gaea_"+"authId", authId);
        this.authId = authId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getAuthId() {
        return authId;
    }
}
