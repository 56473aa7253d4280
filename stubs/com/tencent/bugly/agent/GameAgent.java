// Stand-in for the Bugly crash-report GameAgent (the SDK is not served here): logs each call.
package com.tencent.bugly.agent;

import android.util.Log;

public class GameAgent {
    public static final String TAG = "GameAgent";

    public static void setGameType(int gameType) {
        Log.d(TAG, "setGameType " + gameType);
    }

    public static void initCrashReport(String appId, boolean debug) {
        Log.d(TAG, "initCrashReport " + appId + " " + debug);
    }
}
