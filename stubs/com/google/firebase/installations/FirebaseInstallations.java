// Stand-in for Firebase Installations (the Firebase SDK is not served here): one installation id,
// made as a random UUID on the first getId, kept until delete(), which also drops the messaging
// token's topic subscriptions.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private String id;

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public synchronized Task<String> getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return Tasks.forResult(id);
    }

    public synchronized Task<Void> delete() {
        id = null;
        FirebaseMessaging.getInstance().dropTopics();
        return Tasks.forResult(null);
    }
}
