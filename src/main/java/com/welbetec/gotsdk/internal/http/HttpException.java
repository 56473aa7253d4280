/*
 * Exception carrying an HTTP status code and its message, written to the Android error log when it
 * is built. The superclass message gets an "HTTP <code> " prefix, so code 404 with "Not Found"
 * gives "HTTP 404 Not Found".
 */
package com.welbetec.gotsdk.internal.http;

import android.util.Log;

public class HttpException extends Exception {
    private static final String TAG = "HttpException";
    private final int code;
    /**
     * Raw message without the prefix, returned by message().
     */
    private final String message;

    public HttpException(int code, String message, Throwable e) {
        super("HTTP " + code + " " + message, e);
        Log.e(TAG, "HTTP " + code + " " + message);
        Log.e(TAG, "HttpException ：" + e.getMessage());
        this.code = code;
        this.message = message;
    }

    public HttpException(int code, String message) {
        super("HTTP " + code + " " + message);
        Log.e(TAG, "HTTP " + code + " " + message);
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return this.message;
    }
}
