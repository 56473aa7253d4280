// Stand-in for Firebase Crashlytics (the Firebase SDK is not served here): logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    public static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, "log " + message);
    }

    public void recordException(Throwable throwable) {
        Log.d(TAG, "recordException " + throwable, throwable);
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId " + id);
    }
}
