/*
 * Checks that the game's Firebase bridge calls reach the Firebase libraries, judged by what is
 * logged under the Firebase tags and by the set of subscribed topics. Tokens must reach Unity as
 * TokenReceived. The second test drives GotFirebaseMessagingService directly. A data-only message
 * runs the GotWorker job without a notification, while a message with a title and body posts a
 * notification. A new token is forwarded to Unity.
 */
package com.jaldatra.beyondthewall.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldatra.beyondthewall.GameHarness;
import com.jaldatra.beyondthewall.R;
import com.jaldatra.beyondthewall.notification.FirebaseInstance;
import com.jaldatra.beyondthewall.social.Social;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class FirebaseTest extends GameHarness {

    /**
     * Checks at the moment of the call without waiting, so it only holds for messages logged
     * during earlier calls.
     */
    private static boolean logged(String tag, String msg) {
        return logs(tag).contains(msg);
    }

    private static Set<String> topics() {
        return FirebaseMessaging.getInstance().getSubscribedTopics();
    }

    @Test
    public void bridgeCallsReachFirebaseAndTokenReachesUnity() {
        String token = awaitUnity("TokenReceived");
        // The first token that reaches Unity equals the installation id from
        // FirebaseInstallations.
        assertEquals(FirebaseInstallations.getInstance().getId().getResult(), token);

        HashMap<String, String> params = new HashMap<>();
        params.put("level", "5");
        params.put("hero", "ranger");
        Social.fireBaseEvent("level_up", params);
        // The params map arrives in the logEvent call as a Bundle holding both pairs.
        awaitLog(FirebaseAnalytics.TAG, "logEvent level_up Bundle[{hero=ranger, level=5}]");

        FirebaseInstance.SubscribeToTopic("news");
        await(() -> topics().contains("news"), "not subscribed to news");
        FirebaseInstance.UnSubscribeToTopic("news");
        await(() -> !topics().contains("news"), "still subscribed to news");
        FirebaseInstance.SubscribeToTopic("events");
        FirebaseInstance.ClearAllSubscribeTopic();
        // After clearing, weather2 is still subscribed, so the clear leaves that topic in place.
        await(() -> topics().equals(Collections.singleton("weather2")), "topics after clear: " + topics());

        FirebaseInstance.SetUserProperty("vip", "3");
        awaitLog(FirebaseAnalytics.TAG, "setUserProperty vip=3");
        FirebaseInstance.SetUserIdentifier("user-7");
        awaitLog(FirebaseCrashlytics.TAG, "setUserId user-7");
        FirebaseInstance.LogMessage("hello");
        // The three-argument form logs the second and third arguments joined with no separator, so
        // Net and timeout become "log Nettimeout"; the first argument does not appear.
        FirebaseInstance.LogMessage(1, "Net", "timeout");
        FirebaseInstance.LogException("boom");
        // These checks run at once, without waiting, so the three log calls must record their
        // messages before they return.
        assertTrue(logged(FirebaseCrashlytics.TAG, "log hello"));
        assertTrue(logged(FirebaseCrashlytics.TAG, "log Nettimeout"));
        // LogException wraps the text in a java.lang.Exception before recording it.
        assertTrue(logged(FirebaseCrashlytics.TAG, "recordException java.lang.Exception: boom"));
    }

    @Test
    public void pushMessagesRunWorkerPostNotificationAndNewTokenReachesUnity() {
        GotFirebaseMessagingService service = Robolectric.setupService(GotFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle data = new Bundle();
        data.putString(RemoteMessage.KEY_FROM, "sender-1");
        data.putString("reward", "gold");
        // Data only, with no title or body: the GotWorker job runs and no notification is posted.
        service.onMessageReceived(new RemoteMessage(data));
        awaitLog("GotWorker", "Performing long running task in scheduled job");
        assertEquals(0, shadowOf(manager).size());

        Bundle push = new Bundle();
        push.putString(RemoteMessage.KEY_TITLE, "Raid");
        push.putString(RemoteMessage.KEY_BODY, "The wall is under attack");
        service.onMessageReceived(new RemoteMessage(push));
        // The notification is posted under id 9999, on the default channel named in resources.
        Notification posted = shadowOf(manager).getNotification(9999);
        assertEquals(game.getString(R.string.default_notification_channel_id), posted.getChannelId());
        assertEquals("Raid", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The wall is under attack", posted.extras.getString(Notification.EXTRA_TEXT));

        // onNewToken forwards the token to Unity as a further TokenReceived argument.
        service.onNewToken("token-42");
        await(() -> unity("TokenReceived").contains("token-42"), "new token did not reach Unity");
    }
}
