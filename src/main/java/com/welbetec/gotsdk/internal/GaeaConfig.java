/*
 * Holds SDK-wide configuration, mainly a Google Play public key with a built-in default.
 * initServerConfig replaces that key when the server JSON carries a non-empty google_play_key,
 * then reports success with the raw server data.
 */
package com.welbetec.gotsdk.internal;

import android.text.TextUtils;

import com.welbetec.gotsdk.GaeaGame;
import com.welbetec.gotsdk.GaeaGameCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK配置
 */
public class GaeaConfig {
    private static String TAG = "GaeaConfig";
    /**
     * Google支付公钥
     */
    public static String google_play_key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlrretDW41IRaJSyvZA8VL2hGkfmLzh6wpSwdvuthQYUzut0jALUlzNL/RC/CeYiK3CkzCqUpsI+mh2ZZ4EMOl2cdyEL5qVoOIEnbKAkcw1EerpXyGl7gGsXL+p3n2nXVUYGAEn1FNxbxDxCZAqQ719/5xKCe4XcXmqkcy9tgESCV26Ks9/qX34RK6jptgixqq4cBtSttLuhmZRtwgg4l1Eki67Kwp7s45/+pW2Nf/xHG3EAfJuJ7sPcnvvZU5Du+2nzeEpxMjabw4Ipai8/SQBqOTDmCSVXq7GlLtK4MvWV7/MG9L52vEuzJuMnQD6g4/qb3aoONnoU8DYTaeKi2EQIDAQAB";

    public static void initServerConfig(String server_data, GaeaGameCallback callback) throws JSONException {
        GaeaLog.i(TAG, "initServerConfig : " + server_data);
        // The method declares JSONException; if it is thrown, the callback below is skipped.
        JSONObject config = GaeaGameUtil.parseJson(server_data);
        // 服务器下发了公钥才替换本地公钥
        String key = config.optString("google_play_key");
        if (!TextUtils.isEmpty(key)) {
            google_play_key = key;
        }
        // Success is reported with the unparsed server_data string, not the parsed object.
        callback.onComplete(GaeaGame.SUCCESS_CODE, server_data);
    }
}
