/*
 * Tests the start-up copy of bundled and expansion-file assets into the app's external files
 * directory, judged by the messages that reach Unity and by the files left on disk. newProcessGame
 * simulates a restart that keeps stored data, so what a later start does depends on what the
 * earlier start left behind. Social.ClearCacheCopyFile forces the next start to copy again. It is
 * used either to restart Game directly or after an expansion file has been registered in the
 * asset_info preferences.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameStartTest extends GameHarness {

    /**
     * Reads the whole file as UTF-8 text, so copied content can be compared as a string.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstStartCopiesBundledAssetsAndNextStartSkips() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals("finishCopy", awaitUnity("OnCopyFinish"));
        // After the first OnCopyFinish, the test idles 300 ms so that any second finish message
        // would show up in the count below.
        idleFor(300);
        assertEquals(1, unity("OnCopyFinish").size());
        // getExternalFilesDir("") is the copy target, and the bundled files land under assets/ and
        // sound/.
        File dir = game.getExternalFilesDir("");
        assertEquals("placeholder asset bundle\n", read(new File(dir, "assets/ui.bundle")));
        assertEquals("placeholder sound bank\n", read(new File(dir, "sound/bgm.bank")));

        // With the stored data kept from the first start, the new start reports OnSkipCopy instead
        // of copying.
        newProcessGame();
        assertEquals("skipCopy", awaitUnity("OnSkipCopy"));
    }

    @Test
    public void clearCacheCopyFileStartsGameThatCopiesAgain() throws Exception {
        File copied = new File(game.getExternalFilesDir(""), "sound/bgm.bank");
        // Waits for the copy, then idles briefly so the first start's copy has settled before the
        // file is deleted.
        await(copied::exists, "no copy on the first start");
        idleFor(200);
        assertTrue(copied.delete());
        // ClearCacheCopyFile starts a new Game activity; the test builds that activity from the
        // recorded Intent, and that start writes the deleted file again.
        Social.ClearCacheCopyFile();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Game.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(Game.class, started).setup();
        await(copied::exists, "the started Game did not copy again");
    }

    /** Writes main.<version>.<package>.obb with these entries (name, content, ...), and has the next start read it. */
    private void useExpansionFile(int version, String... entries) throws Exception {
        String pkg = game.getPackageName();
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + version + "." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (int i = 0; i < entries.length; i += 2) {
                // Every entry is stored under assets/ExternalAssetBundle/, so "Sound/s1" becomes
                // assets/ExternalAssetBundle/Sound/s1 inside the zip.
                zip.putNextEntry(new ZipEntry("assets/ExternalAssetBundle/" + entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // commit() writes synchronously, so both flags are stored before the next start reads
        // asset_info.
        game.getSharedPreferences("asset_info", Context.MODE_PRIVATE).edit()
                .putBoolean("obb", true).putInt("obb_version", version).commit();
        Social.ClearCacheCopyFile();
    }

    @Test
    public void expansionFileSetByScriptsIsCopiedWithProgress() throws Exception {
        awaitUnity("OnCopyFinish");
        // The count depends on the core count, so the files always outnumber the cores; for
        // example, 8 cores give 13 files.
        int count = Runtime.getRuntime().availableProcessors() + 5;
        // Two slots per file, for name and content, plus two more for version.txt.
        String[] entries = new String[2 * count + 2];
        StringBuilder list = new StringBuilder("\n");
        for (int i = 0; i < count; i++) {
            // Even indices go under Asset/android and odd ones under Sound; for example, i=0 gives
            // Asset/android/b0 and i=1 gives Sound/s1.
            String path = (i % 2 == 0 ? "Asset/android/b" : "Sound/s") + i;
            // version.txt starts with a newline and then lists each path followed by ":1" on its
            // own line.
            list.append(path).append(":1\n");
            entries[2 * i] = path;
            entries[2 * i + 1] = "obb " + i;
        }
        entries[2 * count] = "version.txt";
        entries[2 * count + 1] = list.toString();
        useExpansionFile(7, entries);
        // Counts the Unity messages so far, so that only the messages from the next start are
        // checked.
        int shown = logs(UnityPlayer.TAG).size();

        newProcessGame();
        assertEquals("finishCopy", awaitUnity("OnCopyFinish"));
        String sent = logs(UnityPlayer.TAG).stream().skip(shown).collect(Collectors.joining("\n"));
        // At least one OnCopyProcess message with a number must come before OnCopyFinish.
        assertTrue(sent, sent.matches("(?s).*OnCopyProcess \\d+\n.*OnCopyFinish.*"));
        File dir = game.getExternalFilesDir("");
        for (int i = 0; i < count; i++) {
            // Asset/android/ maps to assets/ on disk and Sound/ maps to sound/; for example,
            // Asset/android/b0 ends up at assets/b0.
            assertEquals("obb " + i, read(new File(dir, (i % 2 == 0 ? "assets/b" : "sound/s") + i)));
        }

        // A listed file that the expansion file lacks, then a list that it lacks: each failure reaches Game.
        useExpansionFile(8, "version.txt", "Sound/missing:1\n");
        newProcessGame();
        awaitLog(Game.TAG, "copyAssetsToSD_onFailed: failed copy asset java.io.FileNotFoundException: ExternalAssetBundle/Sound/missing");
        // Version 9 holds a file but no version.txt, so the reported failure names the list
        // itself.
        useExpansionFile(9, "Sound/s1", "obb");
        newProcessGame();
        awaitLog(Game.TAG, "copyAssetsToSD_onFailed: failed copy asset java.io.FileNotFoundException: ExternalAssetBundle/version.txt");
    }
}
