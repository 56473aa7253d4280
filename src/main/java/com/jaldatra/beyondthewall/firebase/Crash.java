/*
 * Forwards log lines, synthetic exceptions and a user id to Firebase Crashlytics. Only
 * SetUserIdentifier depends on init having stored an activity, because it alone posts to the UI
 * thread.
 */
package com.jaldatra.beyondthewall.firebase;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Crash {
    public static String TAG = "Crash";
    private static Activity activity;
    
    public static void init(Activity in_activity)
    {
        activity = in_activity;
    }
    
    public static void LogMessage(int logType, String tag,String message) {
        // Tag and message are joined with no separator, so tag "Net" with message "down" is logged
        // as "Netdown".
        FirebaseCrashlytics.getInstance().log(tag+message);
    }
    
    public static void LogMessage(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
    
    public static void LogException(String message) {
        // The real stack trace is replaced with one built frame whose class name is the message
        // text, so Crashlytics groups the report by that message rather than by this Java call
        // site.
        Exception exception = new Exception(message);
        StackTraceElement[] stackTrace = new StackTraceElement[1];
        stackTrace[0] = new StackTraceElement(message, " methodName ", "FirebaseCrashManager.cs", 1);
        exception.setStackTrace(stackTrace);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
    
    
    public static void SetUserIdentifier(String userId)
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                FirebaseCrashlytics.getInstance().setUserId(userId);
            }
        });
    }
}
