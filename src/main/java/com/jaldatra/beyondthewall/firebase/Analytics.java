/*
 * Wraps Firebase Analytics in static calls. init stores the activity and the analytics instance,
 * and sets the "level" user property to "1". The other methods post their work to that activity's
 * UI thread, so init must run first.
 */
package com.jaldatra.beyondthewall.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    
    private static Activity activity;
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Activity in_activity)
    {
        activity = in_activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.setUserProperty("level","1");
    }
    
    public static void logEvent(String eventName, String[] paramsName, String[] paramsValue) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // If the name and value arrays differ in length, the event is dropped without a
                // log. Otherwise entries pair by index, so names {"a","b"} with values {"1","2"}
                // give a bundle of a=1, b=2.
                if (paramsName.length != paramsValue.length) {
                    return;
                }
                Bundle bundle = new Bundle();
                for (int i = 0; i < paramsName.length; i++) {
                    bundle.putString(paramsName[i], paramsValue[i]);
                }
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
        });
    }
    
    public static void SetUserProperty(String key,String value)
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mFirebaseAnalytics.setUserProperty(key,value);
            }
        });
    }
}
