/*
 * Checks the GATA facade in two ways. Every tracking call is logged under GATAAgent.TAG in the
 * order made, with hash contents printed as a map. A role login also sets a user id in Crashlytics
 * and Analytics. The second test checks that device, version, channel and platform values come
 * from the device and the installed package.
 */
package com.jaldatra.beyondthewall.social;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;

import com.gata.android.gatasdkbase.GATAAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldatra.beyondthewall.GameHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;

public class GataTest extends GameHarness {

    @Test
    public void everyCallReachesGataAgent() {
        HashMap<String, String> content = new HashMap<>();
        content.put("item", "sword");
        // Running pending work first and then clearing the log keeps entries from game start out
        // of the compared list.
        idleFor(0);
        ShadowLog.clear();
        GATA.gaeaLoginWithUserId("user-1");
        GATA.roleCreated("42", "s1");
        GATA.roleLogin("42", "s1", 7);
        GATA.setLevel(8);
        GATA.setEvent("tutorial");
        GATA.setEventWithContent("shop", "open");
        GATA.setEventWithHashContent("buy", content);
        GATA.beginEvent("battle");
        GATA.endEvent("battle", content);
        GATA.roleLogout();
        // Idling again lets any posted calls log before the lists are compared.
        idleFor(0);
        assertEquals(Arrays.asList("gaeaLogin user-1", "roleCreate 42 s1", "roleLogin 42 s1 7", "setLevel 8",
                "setEvent tutorial", "setEvent shop open", "setEvent buy {item=sword}", "beginEvent battle",
                "endEvent battle {item=sword}", "roleLogout"), logs(GATAAgent.TAG));
        // Only roleLogin sets a user id, built as server then role: "s1" and "42" give "s1-42".
        // roleCreated with the same ids adds none.
        assertEquals(Arrays.asList("setUserId s1-42"), logs(FirebaseCrashlytics.TAG));
        assertEquals(Arrays.asList("setUserId s1-42"), logs(FirebaseAnalytics.TAG));
    }

    @Test
    public void idsComeFromDeviceAndApp() throws Exception {
        PackageInfo app = game.getPackageManager().getPackageInfo(game.getPackageName(), 0);
        assertEquals("5d1e0c2b9a874f36", GATA.getDeviceId());
        assertEquals("5d1e0c2b9a874f36", GATA.getDevice1Id());
        assertEquals("", GATA.getDevice2Id());
        assertEquals(app.versionName, GATA.getAppVersion());
        assertEquals("", GATA.getChannel());
        assertEquals("android", GATA.getPlatform());
        // The SDK version is the app's versionCode as text.
        assertEquals(String.valueOf(app.versionCode), Social.getSDKVersion());
    }
}
