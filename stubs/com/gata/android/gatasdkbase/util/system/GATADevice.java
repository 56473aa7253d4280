// Stand-in for the GATA SDK's GATADevice (the SDK is not served here): the device id is the
// Android id; adId stays null until something sets it.
package com.gata.android.gatasdkbase.util.system;

import android.content.Context;
import android.provider.Settings;

public class GATADevice {
    /** Advertising id; null until set. */
    public static String adId;

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
