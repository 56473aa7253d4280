package com.welbetec.gotsdk.internal.http;

import com.welbetec.gotsdk.GaeaGame;

/**
 * A passport server answer: {"code":90000,"message":"ok","data":{...}}. Code 90000 means success;
 * data is the answer's "data" JSONObject, or null when the answer has none.
 */
public class GaeaResponse {
    private final int code;
    private final String message;
    private final Object data;

    public GaeaResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean getSuccess() {
        return code == GaeaGame.SUCCESS_CODE;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GaeaResponse{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
