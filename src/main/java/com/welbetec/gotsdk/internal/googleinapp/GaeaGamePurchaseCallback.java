/*
 * Package-private callback that reports a purchase outcome through exactly one of two methods:
 * success or failure.
 */
package com.welbetec.gotsdk.internal.googleinapp;

interface GaeaGamePurchaseCallback {

	void onSuccess(String resultCode);

	void onFail(int stockCode, String failReason);
}
