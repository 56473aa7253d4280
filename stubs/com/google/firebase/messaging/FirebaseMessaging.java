// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the Firebase SDK is not served here):
// keeps the set of subscribed topics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Set<String> topics = new HashSet<String>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** The installation was deleted: its token, and so its subscriptions, are gone. */
    public synchronized void dropTopics() {
        topics.clear();
    }

    /** Test hook: a copy of the topics subscribed so far. */
    public synchronized Set<String> getSubscribedTopics() {
        return new HashSet<String>(topics);
    }
}
