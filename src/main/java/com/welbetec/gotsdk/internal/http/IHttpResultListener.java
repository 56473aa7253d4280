/*
 * Callback receiving either a parsed GaeaResponse or the failure exception.
 */
package com.welbetec.gotsdk.internal.http;

public interface IHttpResultListener {
    public void onComplete(GaeaResponse content);

    public void onError(Exception error);
}
