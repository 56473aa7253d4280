/*
 * Application object for the app process. It enables MultiDex when the base context is attached.
 * On creation it stores itself in the static Instance and initialises AppsFlyer attribution before
 * handing over to the superclass's onCreate. The AppsFlyer callbacks only log or ignore their
 * data, and any setup error is printed and swallowed.
 */
package com.jaldatra.beyondthewall;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.welbetec.gotsdk.GaeaSDKApplication;
import com.welbetec.gotsdk.internal.GaeaLog;

import java.util.Map;

public class GameApplication extends GaeaSDKApplication {

    /**
     * Assigned at the start of onCreate, so it is null until the application object has been
     * created.
     */
    public static GameApplication Instance;

    @Override
    public void onCreate() {
        // Instance and AppsFlyer are set up before super.onCreate, so both are ready when the
        // superclass's onCreate code runs.
        Instance = this;
        initAppsFlyer(this);
        super.onCreate();
    }

    /**
     * To reduce Dex limitation, call MultiDex method at the very beginning if need
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached and before onCreate, so classes in
        // secondary dex files can be loaded from then on.
        MultiDex.install(this);
    }

    /**
     * Any exception while setting up AppsFlyer is caught and printed, so application start-up
     * continues without attribution.
     */
    private static void initAppsFlyer(Application app) {
        try {
            String afKey = "YOUR_APPSFLYER_DEV_KEY";
            GaeaLog.i("GaeaADUtil", "initAppsFlyer");
            // With an empty key the SDK is not touched at all.
            if (!TextUtils.isEmpty(afKey)) {
                // Stops the SDK from collecting the device IMEI.
                AppsFlyerLib.getInstance().setCollectIMEI(false);
                AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                    // Conversion data results are received but ignored.
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> map) {
                    }

                    @Override
                    public void onConversionDataFail(String s) {
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> map) {
                        GaeaLog.i("GaeaADUtil", "AppsFlyer onAppOpenAttribution : " + map.toString());
                    }

                    @Override
                    public void onAttributionFailure(String s) {
                        GaeaLog.i("GaeaADUtil", "AppsFlyer onAttributionFailure : " + s.toString());
                    }

                    public void onInstallConversionDataLoaded(Map<String, String> map) {
                        GaeaLog.i("GaeaADUtil", "AppsFlyer onInstallConversionDataLoaded : " + map.toString());
                    }

                    public void onInstallConversionFailure(String s) {
                        GaeaLog.i("GaeaADUtil", "AppsFlyer onInstallConversionFailure : " + s.toString());
                    }
                };
                // Asks AppsFlyer to hold its start until a customer user ID is set. It is called
                // before init so the setting is in place when the SDK initialises.
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                // Registers the listener above for conversion and attribution results.
                AppsFlyerLib.getInstance().init(afKey, conversionDataListener, app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
