package com.jaldatra.beyondthewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.jaldatra.beyondthewall.social.Social;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameStartTest extends GameHarness {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstStartCopiesBundledAssetsAndNextStartSkips() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals("finishCopy", awaitUnity("OnCopyFinish"));
        File dir = game.getExternalFilesDir("");
        assertEquals("placeholder asset bundle\n", read(new File(dir, "assets/ui.bundle")));
        assertEquals("placeholder sound bank\n", read(new File(dir, "sound/bgm.bank")));

        newProcessGame();
        assertEquals("skipCopy", awaitUnity("OnSkipCopy"));
    }

    @Test
    public void clearCacheCopyFileStartsGameThatCopiesAgain() throws Exception {
        File copied = new File(game.getExternalFilesDir(""), "sound/bgm.bank");
        await(copied::exists, "no copy on the first start");
        idleFor(200);
        assertTrue(copied.delete());
        Social.ClearCacheCopyFile();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Game.class.getName(), started.getComponent().getClassName());

        newProcessGame();
        await(copied::exists, "the next start did not copy again");
    }

    @Test
    public void expansionFileSetByScriptsIsCopiedWithProgress() throws Exception {
        awaitUnity("OnCopyFinish");
        String pkg = game.getPackageName();
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.7." + pkg + ".obb");
        assertTrue(obb.getParentFile().mkdirs());
        int count = Runtime.getRuntime().availableProcessors() + 5;
        StringBuilder list = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (int i = 0; i < count; i++) {
                String path = (i % 2 == 0 ? "Asset/android/b" : "Sound/s") + i;
                list.append(path).append(":1\n");
                zip.putNextEntry(new ZipEntry("assets/ExternalAssetBundle/" + path));
                zip.write(("obb " + i).getBytes(StandardCharsets.UTF_8));
            }
            zip.putNextEntry(new ZipEntry("assets/ExternalAssetBundle/version.txt"));
            zip.write(list.toString().getBytes(StandardCharsets.UTF_8));
        }
        game.getSharedPreferences("asset_info", Context.MODE_PRIVATE).edit()
                .putBoolean("obb", true).putInt("obb_version", 7).commit();
        Social.ClearCacheCopyFile();
        int shown = ShadowLog.getLogsForTag(UnityPlayer.TAG).size();

        newProcessGame();
        assertEquals("finishCopy", awaitUnity("OnCopyFinish"));
        String sent = ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().skip(shown)
                .map(item -> item.msg).collect(Collectors.joining("\n"));
        assertTrue(sent, sent.matches("(?s).*OnCopyProcess \\d+\n.*OnCopyFinish.*"));
        File dir = game.getExternalFilesDir("");
        for (int i = 0; i < count; i++) {
            assertEquals("obb " + i, read(new File(dir, (i % 2 == 0 ? "assets/b" : "sound/s") + i)));
        }
    }
}
