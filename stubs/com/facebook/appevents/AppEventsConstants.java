// Stand-in for the Facebook SDK's AppEventsConstants (the SDK is not served here).
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
}
