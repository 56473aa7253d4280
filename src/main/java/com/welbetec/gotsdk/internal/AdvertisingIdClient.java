package com.welbetec.gotsdk.internal;

import com.welbetec.gotsdk.GaeaSDKApplication;

/**
 * Reads the Google advertising id through Play services. Without Play services the lookup throws,
 * and the caller falls back to the Android id.
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Blocks on Play services, so it must not run on the main thread.
     */
    public static AdInfo getAdvertisingIdInfo() throws Exception {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(GaeaSDKApplication.getContext());
        return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }
}
