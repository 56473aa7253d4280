package com.jaldatra.beyondthewall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jaldatra.beyondthewall.notification.FirebaseInstance;
import com.jaldatra.beyondthewall.social.GATA;
import com.jaldatra.beyondthewall.social.Social;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Starts the game as Android and Unity would, then makes the bridge calls given in -Dcalls, e.g.
 * -Dcalls="Social.login 1; Social.requireProductList gem_small,gem_big", and prints each message
 * that reached Unity. Static methods of Social, GATA and FirebaseInstance, and Game's public
 * methods on the running activity, take their arguments split on spaces: a byte[] is read from the
 * file at that path, a Uri parsed, a HashMap taken from name=value pairs separated by commas.
 * "Android.result resultCode [name=value ...]" answers the last activity started for a result as
 * that other app would, with the pairs as String extras.
 */
public class UnityHost extends GameHarness {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private int printed;
    private IntentForResult started;

    @Test
    public void run() throws Exception {
        waitUntilQuiet();
        String calls = System.getProperty("calls", "");
        for (String call : calls.split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + call.trim());
            invoke(call.trim().split(" +"));
            waitUntilQuiet();
            for (IntentForResult next; (next = shadowOf(game).getNextStartedActivityForResult()) != null; started = next) {
                System.out.println("started for result: " + next.intent.getAction() + " (request " + next.requestCode + ")");
            }
        }
    }

    private void invoke(String[] words) throws Exception {
        if (words[0].equals("Android.result")) {
            if (started == null) {
                System.out.println("nothing was started for a result");
                return;
            }
            Intent data = new Intent();
            pairs(Arrays.copyOfRange(words, 2, words.length)).forEach(data::putExtra);
            shadowOf(game).receiveResult(started.intent, Integer.parseInt(words[1]), data);
            return;
        }
        String[] target = words[0].split("\\.");
        Class<?> type = target[0].equals("Game") ? Game.class : target[0].equals("GATA") ? GATA.class
                : target[0].equals("FirebaseInstance") ? FirebaseInstance.class : Social.class;
        for (Method method : type.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals(target[1]) && params.length == words.length - 1) {
                Object[] values = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    String word = words[i + 1];
                    values[i] = params[i] == int.class ? Integer.parseInt(word) : params[i] == boolean.class ? Boolean.parseBoolean(word)
                            : params[i] == byte[].class ? Files.readAllBytes(Paths.get(word)) : params[i] == Uri.class ? Uri.parse(word)
                            : params[i] == HashMap.class ? pairs(word.split(",")) : word;
                }
                method.setAccessible(true);
                Object returned = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : game, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("returned " + returned);
                }
                return;
            }
        }
        System.out.println("no such bridge call: " + String.join(" ", words));
    }

    /** Each "name=value" as an entry. */
    private static HashMap<String, String> pairs(String[] words) {
        HashMap<String, String> map = new HashMap<>();
        for (String pair : words) {
            String[] nameValue = pair.split("=", 2);
            map.put(nameValue[0], nameValue[1]);
        }
        return map;
    }

    /** Runs the main looper until nothing has reached Unity for two seconds (at most a minute). */
    private void waitUntilQuiet() {
        long end = System.currentTimeMillis() + 60000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
            idleFor(50);
            List<String> items = logs(UnityPlayer.TAG);
            if (items.size() > printed) {
                for (; printed < items.size(); printed++) {
                    System.out.println("Unity <- " + items.get(printed));
                }
                quietSince = System.currentTimeMillis();
            }
        }
    }
}
