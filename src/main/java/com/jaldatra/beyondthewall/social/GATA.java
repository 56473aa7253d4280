/*
 * Static facade over the GATA agent for login, role, level and event tracking, plus device and app
 * info lookups. init must run first: it stores the activity used to post most calls onto the UI
 * thread, turns off GATA device info collection before initGATA, and gets the Firebase Analytics
 * instance that roleLogin uses. The lookup methods turn null into "" so callers always get a
 * string.
 */
package com.jaldatra.beyondthewall.social;

import android.app.Activity;
import android.util.Log;

import com.gata.android.gatasdkbase.GATAAgent;
import com.gata.android.gatasdkbase.util.system.GATADevice;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

public class GATA {
    
    static Activity activity;
    
    private static FirebaseAnalytics mFirebaseAnalytics;
    
    public static void init(Activity in_activity) {
        activity = in_activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // This is called before initGATA, so the flag is already set when initialization runs.
        GATAAgent.setCollectDeviceInfo(false);
        GATAAgent.initGATA(activity);
    }
    
    public static void gaeaLoginWithUserId(String userId) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GATAAgent.gaeaLogin(userId);
            }
        });
    }
    
    public static void roleCreated(String roleId, String serverId) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GATAAgent.roleCreate(roleId, serverId);
            }
        });
    }
    
    public static void roleLogin(String roleId, String serverId, int level) {
        
        // The Crashlytics and Analytics user id is "serverId-roleId"; server "12" with role "345"
        // gives "12-345". These two calls run on the caller's thread, and only the GATA call is
        // posted to the UI thread.
        FirebaseCrashlytics.getInstance().setUserId(serverId+"-"+roleId);
        mFirebaseAnalytics.setUserId(serverId+"-"+roleId);
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GATAAgent.roleLogin(roleId, serverId, level);
            }
        });
    }
    
    public static void roleLogout() {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GATAAgent.roleLogout();
            }
        });
    }
    
    public static void setLevel(int level) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GATAAgent.setLevel(level);
            }
        });
    }
    
    public static void setEvent(String eventName) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GATAAgent.setEvent(eventName);
            }
        });
    }
    
    public static void setEventWithContent(String eventName, String content) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GATAAgent.setEvent(eventName, content);
            }
        });
    }
    
    public static void setEventWithHashContent(String eventName, HashMap contentDic) {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GATAAgent.setEvent(eventName, contentDic);
            }
        });
    }
    
    public static String getAppVersion() {
        return GATAAgent.getVersionName();
    }
    
    public static String getChannel() {
        String result = GATAAgent.getChannel();
        return result == null ? "" : result;
    }
    
    /**
     * Always returns an empty string; no address lookup is made.
     */
    public static String getIp() {
        return "";
    }
    
    public static String getDeviceId() {
        String result = GATADevice.getDeviceId(activity);
        return result == null ? "" : result;
    }
    
    /**
     * Returns the same value as getDeviceId.
     */
    public static String getDevice1Id() {
        String result = GATADevice.getDeviceId(activity);
        return result == null ? "" : result;
    }
    
    public static String getDevice2Id() {
        // Reads the agent's static adId field directly, so the result is whatever GATA has stored
        // at the moment of the call.
        String result = GATADevice.adId;
        return result == null ? "" : result;
    }
    
    public static String getPlatform() {
        return "android";
    }
    
    /**
     * beginEvent and endEvent call GATA on the caller's thread, unlike the setters above.
     */
    public static void beginEvent(String eventName) {
        GATAAgent.beginEvent(eventName);
        // The event is begun with GATA before this check. An event named "crashTest" is therefore
        // recorded and then throws a RuntimeException on the caller's thread, a deliberate crash.
        if( "crashTest".equals(eventName)){
            Log.d("socialTAG", "crashcrash");
            throw new RuntimeException("Test Crash11111");
        }
    }
    
    public static void endEvent(String eventName, HashMap<String,String> eventContent) {
        GATAAgent.endEvent(eventName,eventContent);
    }
    
    
    
}
