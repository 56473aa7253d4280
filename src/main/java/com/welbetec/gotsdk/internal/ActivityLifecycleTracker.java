/*
 * Logs each activity's lifecycle transitions through GaeaLog under the ActivityLifecycle tag.
 * startTracking registers one anonymous callback object on the Application. From then on the
 * framework calls it for every activity of the process, and each callback writes the event name
 * followed by the activity's simple class name. Calling startTracking twice registers a second
 * callback, so every event would then be logged twice.
 */
package com.welbetec.gotsdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Logs the application's activity lifecycle events.
 */
public class ActivityLifecycleTracker {
    private static final String TAG = "ActivityLifecycle";

    /**
     * Only events that happen after this registration are logged, so an activity created before
     * the call produces no onActivityCreated line.
     */
    public static void startTracking(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                GaeaLog.d(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                GaeaLog.d(TAG, "onActivityStarted " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                GaeaLog.d(TAG, "onActivityResumed " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                GaeaLog.d(TAG, "onActivityPaused " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                GaeaLog.d(TAG, "onActivityStopped " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                GaeaLog.d(TAG, "onActivityDestroyed " + activity.getClass().getSimpleName());
            }
        });
    }
}
