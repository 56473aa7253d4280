package com.jaldatra.beyondthewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldatra.beyondthewall.social.Social;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
}
