/*
 * Checks Social's device helpers against Robolectric shadows: memory figures, the storage
 * permission check and its request, opening a URL, media-scanner broadcasts and AppsFlyer
 * attribution. Each test calls a static Social method and reads the outcome from the shadow of the
 * game activity, the application or the log.
 */
package com.jaldatra.beyondthewall.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.jaldatra.beyondthewall.GameHarness;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

public class DeviceHelpersTest extends GameHarness {

    @Test
    public void getMemoryInfoGivesTotalAndAvailableBytes() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available, so the expected string is the total in bytes, an
        // underscore, and the available bytes.
        info.totalMem = 4294967296L;
        info.availMem = 1073741824L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals("4294967296_1073741824", Social.getMemoryInfo());
    }

    @Test
    public void writePermissionIsAskedForUntilStorageReadIsGranted() {
        // Without the read permission, the check returns false and asks the game activity for
        // WRITE_EXTERNAL_STORAGE with request code 2.
        assertFalse(Social.isHaveWritePermission());
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // Granting only READ_EXTERNAL_STORAGE makes the check return true, so that is the
        // permission it looks at.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(Social.isHaveWritePermission());
    }

    @Test
    public void showRateViewsTheUrl() {
        Social.showRate("market://details?id=com.jaldatra.beyondthewall");
        // The main looper is run briefly before the started Intent is read.
        idleFor(10);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.jaldatra.beyondthewall"), started.getData());
    }

    @Test
    public void scanFileBroadcastsOnlyForAnExistingFile() throws Exception {
        File shot = new File(game.getExternalFilesDir(""), "shot.png");
        // none.png does not exist, so this call must send no broadcast, and only shot.png's Uri
        // appears below.
        Social.scanFile(new File(game.getExternalFilesDir(""), "none.png").getPath());
        assertTrue(shot.createNewFile());
        Social.scanFile(shot.getPath());
        idleFor(10);
        List<Uri> scanned = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                .map(Intent::getData).collect(Collectors.toList());
        assertEquals(List.of(Uri.fromFile(shot)), scanned);
    }

    @Test
    public void attributionCallsReachAppsFlyer() {
        // Debug logging makes AppsFlyer log what it sends, and appsFlyerLogs collects those
        // messages.
        AppsFlyerLib.getInstance().setDebugLog(true);
        Social.setTaUserId("ta-7");
        Social.setDistinctId("cu-42");
        Social.setEvent("level_up", "s1", "r2", "9");
        // Waits until the event and both ids appear: cu-42 as appUserId, and ta-7 as ta_account_id
        // inside an escaped JSON string.
        await(() -> appsFlyerLogs().contains("sendTrackingWithEvent: level_up")
                && appsFlyerLogs().contains("\"appUserId\":\"cu-42\"")
                && appsFlyerLogs().contains("{\\\"ta_account_id\\\":\\\"ta-7\\\"}"),
                "AppsFlyer did not send the event with the user ids");
    }

    /**
     * Joins the messages from every tag starting with AppsFlyer, so a single contains check covers
     * all of them.
     */
    private static String appsFlyerLogs() {
        return ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith("AppsFlyer"))
                .map(l -> l.msg).collect(Collectors.joining("\n"));
    }
}
