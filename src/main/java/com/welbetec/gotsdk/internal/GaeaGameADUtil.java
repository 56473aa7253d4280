/*
 * Sends marketing events to AppsFlyer and Facebook App Events. init, called from the application's
 * onCreate, starts the Facebook SDK and activates app event logging. Each event method builds a
 * map or Bundle of string values, logs named events and takes its context from
 * GaeaSDKApplication.getContext. Every tracker call sits in a try block that logs and prints
 * exceptions, so an exception from a tracker does not reach the caller.
 */
package com.welbetec.gotsdk.internal;

import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gotsdk.GaeaSDKApplication;

import java.util.HashMap;
import java.util.Map;

public class GaeaGameADUtil {
    public static final String TAG = "GaeaADUtil";

    public static void init(Application application) {
        initFaceBook(application);
    }

    private static final String APPSFLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * 初始化FaceBook
     */
    private static void initFaceBook(Application application) {
        try {
            // Must come before the other Facebook calls in this block; an exception at any step
            // skips the steps after it.
            FacebookSdk.sdkInitialize(application);
            String applicationId = FacebookSdk.getApplicationId();
            String applicationName = FacebookSdk.getApplicationName();
            GaeaLog.i(TAG, "initFacebookSdk applicationId ================>" + applicationId);
            GaeaLog.i(TAG, "initFacebookSdk applicationName ================>" + applicationName);
            AppEventsLogger.activateApp(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册数据收集
     *
     * @param type 注册类型 uid,email....
     */
    public static void setRegistEvent(final String type, final String uid) {
        try {
            //appsflyer注册计入
            GaeaLog.i(TAG, "appsflyer submit regist");
            // uid and type are stored as given, null included, since HashMap accepts null values.
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_customer_user_id", uid);
            eventValue.put("af_content_type", type);
            // getContext throws if the application has not been created yet; the catch below
            // absorbs that as well.
            AppsFlyerLib.getInstance().logEvent(GaeaSDKApplication.getContext(), "af_complete_registration", eventValue);
        } catch (Exception e) {
            GaeaLog.i(TAG, "appsflyer submit regist error");
            e.printStackTrace();
        }

        // Runs in its own try block, so a failed AppsFlyer call above does not stop the Facebook
        // event.
        try {
            //FB事件跟踪
            AppEventsLogger logger = AppEventsLogger.newLogger(GaeaSDKApplication.getContext());
            if (logger != null) {
                GaeaLog.i(TAG, "facebook submit regist");
                Bundle eventBundle = new Bundle();
                eventBundle.putString("fb_registration_method", type);
                logger.logEvent("fb_mobile_complete_registration", eventBundle);
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "facebook event submit regist error");
            e.printStackTrace();
        }
    }

    /**
     * 登录数据收集
     *
     * @param type 登录类型 uid,email....
     */
    public static void setLoginEvent(final String type, final String uid) {
        // Login events go only to AppsFlyer; unlike setRegistEvent, no Facebook event is logged.
        try {
            //appsflyer登录计入
            GaeaLog.i(TAG, "appsflyer submit login");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_customer_user_id", uid);
            eventValue.put("af_content_type", type);
            AppsFlyerLib.getInstance().logEvent(GaeaSDKApplication.getContext(), "af_login", eventValue);
        } catch (Exception e) {
            GaeaLog.i(TAG, "appsflyer submit login error");
            e.printStackTrace();
        }

    }

    /**
     * eventName is used directly as the AppsFlyer event name; userId is sent under the role key,
     * and levelStr is sent as a string.
     */
    public static void appsflyerTrackEvent(String eventName, String serverId, String userId, String levelStr) {
        GaeaLog.i(TAG, "setCustomEvent  " + eventName);
        try {
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_ServerID", serverId);
            eventValues.put("af_RoleID", userId);
            eventValues.put("af_Level", levelStr);
            AppsFlyerLib.getInstance().logEvent(GaeaSDKApplication.getContext(), eventName, eventValues);
        } catch (Exception e) {
            GaeaLog.i(TAG, "appflyer setCustomEvent error");
            e.printStackTrace();
        }
    }

}
