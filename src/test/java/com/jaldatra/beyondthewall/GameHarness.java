package com.jaldatra.beyondthewall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.jaldatra.beyondthewall.Util.FileUtils;
import com.jaldatra.beyondthewall.notification.FirebaseInstance;
import com.jaldatra.beyondthewall.social.Social;
import com.unity3d.player.UnityPlayer;
import com.welbetec.gotsdk.internal.GaeaGameSharedPreferencesUtil;
import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.login.GaeaUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import passport.PassportServer;

/**
 * The host's part, as Android and Unity do it: Android creates GameApplication (Robolectric does)
 * and Game; the device has an Android id; WorkManager's start-up provider runs in the app's own process; the stand-in passport
 * server listens where the app's host setting points. Unity's messages are read from the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected Game game;
    protected PassportServer server;
    private final Map<String, Integer> seen = new HashMap<>();

    /** A test of the server being down overrides this. */
    protected boolean serverUp() {
        return true;
    }

    @Before
    public void startGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e0c2b9a874f36");
        String host = (String) GaeaGameUtil.getAppMetaData("com.gaeamobile.sdk.host");
        if (serverUp()) {
            server = new PassportServer(Uri.parse(host).getPort());
            server.start();
        }
        game = newProcessGame();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A fresh start of the game's process: its singletons are gone, its stored data stays. */
    protected Game newProcessGame() throws Exception {
        setStatic(FileUtils.class, "instance", null);
        setStatic(Social.class, "gataGameInited", false);
        setStatic(FirebaseInstance.class, "token", "");
        GaeaGameSharedPreferencesUtil.spInstance = null;
        GaeaUserInfo.mSingleton = null;
        return Robolectric.buildActivity(Game.class).setup().get();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Every message logged under this tag so far, in order. */
    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Runs the main looper until this message is logged under this tag. */
    protected static void awaitLog(String tag, String msg) {
        await(() -> logs(tag).contains(msg), tag + " did not log: " + msg);
    }

    /** Every argument that reached Unity for this method so far, in order. */
    protected static List<String> unity(String method) {
        List<String> args = new ArrayList<>();
        for (String msg : logs(UnityPlayer.TAG)) {
            String[] parts = msg.split(" ", 3);
            if (parts[1].equals(method)) {
                args.add(parts.length > 2 ? parts[2] : "");
            }
        }
        return args;
    }

    /** Runs the main looper until the next message for this method reaches Unity, and returns its argument. */
    protected String awaitUnity(String method) {
        int index = seen.getOrDefault(method, 0);
        await(() -> unity(method).size() > index, "nothing more reached Unity's " + method);
        seen.put(method, index + 1);
        return unity(method).get(index);
    }

    /** Runs the main looper, and lets background work go on, until the condition holds (at most 15 s). */
    protected static void await(BooleanSupplier condition, String failure) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(failure);
            }
            idleFor(10);
        }
    }

    /** Runs the main looper, and lets background work go on, for about this long. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }
}
