// Stand-in for the Facebook SDK's FacebookSdk (the SDK is not served here): remembers the app
// context and reads the app id and name from the app's manifest meta-data.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    public static final String APPLICATION_NAME_PROPERTY = "com.facebook.sdk.ApplicationName";

    private static String applicationId;
    private static String applicationName;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Bundle metaData = null;
        try {
            metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // own package is always there; leave both values null otherwise
        }
        applicationId = readString(metaData, APPLICATION_ID_PROPERTY);
        applicationName = readString(metaData, APPLICATION_NAME_PROPERTY);
    }

    /** Null when the manifest has no such meta-data (or the SDK was not initialized). */
    public static String getApplicationId() {
        return applicationId;
    }

    public static String getApplicationName() {
        return applicationName;
    }

    private static String readString(Bundle metaData, String key) {
        // a plain number in android:value comes back as a number, not a String
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
