/*
 * Application subclass that saves the application context in a static field during onCreate. It
 * then starts logging, the advertising ID step, Facebook setup, activity tracking and URL host
 * setup, in that order. getContext gives that context to the SDK helpers and throws if onCreate
 * has not run yet, so the host app has to use this class, or a subclass of it, as its Application.
 */
package com.welbetec.gotsdk;

import android.app.Application;
import android.content.Context;

import com.welbetec.gotsdk.internal.ActivityLifecycleTracker;
import com.welbetec.gotsdk.internal.GaeaGameADUtil;
import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.GaeaLog;
import com.welbetec.gotsdk.internal.http.GaeaGameHttpURL;

import java.util.Objects;

public class GaeaSDKApplication extends Application {
    private static Context mApplicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the init calls below, and anything they trigger, can call
        // getContext.
        mApplicationContext = getApplicationContext();
        GaeaLog.initDebug();
        // Passes null where GaeaGame.init passes a listener, so no completion step follows this
        // call.
        GaeaGameUtil.initGoogleAdid(null);
        GaeaGameADUtil.init(this);
        ActivityLifecycleTracker.startTracking(this);
        GaeaGameHttpURL.initGameURLHost();
    }

    /**
     * 获取Application的Context
     */
    public static Context getContext() {
        Objects.requireNonNull(mApplicationContext, "ApplicationContext is null.");
        return mApplicationContext;
    }
}
