/*
 * Static bridge between the Unity side and Firebase and GATA services. init stores the activity,
 * creates the notification channel, initializes Analytics and Crash, then starts fetching a
 * Firebase Installations id through getToken. Tokens reach registeToken from that fetch or from
 * GotFirebaseMessagingService.onNewToken. registeToken caches the value in the shared static token
 * and sends it to the Unity object "SocialKit" as "TokenReceived". The fetch and topic methods
 * post work onto the activity's UI thread, so init must come before them.
 */
package com.jaldatra.beyondthewall.notification;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jaldatra.beyondthewall.firebase.Analytics;
import com.jaldatra.beyondthewall.firebase.Crash;
import com.jaldatra.beyondthewall.firebase.GotFirebaseMessagingService;
import com.gata.android.gatasdkbase.GATAAgent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

public class FirebaseInstance {
    
    /**
     * Set only by init. registeToken is the only method here that checks it for null; requireToken
     * and the topic methods dereference it directly.
     */
    static Activity activity;
    
    /**
     * Empty means no token is known yet. getToken relies on this to decide whether to start a
     * fetch.
     */
    static String token = "";
    
    public static void init(Activity activity) {
        FirebaseInstance.activity = activity;
        GotFirebaseMessagingService.InitChannel(activity);
        Analytics.init(activity);
        Crash.init(activity);
        getToken();
    }
    
    public static void registeToken(String token) {
        Log.d("FirebaseInstance", "registeToken "+token);
        FirebaseInstance.token = token;
        // A token refreshed before init finds activity null: it is cached but not sent to Unity
        // here. init's later getToken call then sees a non-empty token and starts no fetch.
        if(activity!=null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage("SocialKit","TokenReceived", FirebaseInstance.token);
                }
            });
        }

    }

    public static String getToken() {
        // The first call returns "" and starts an async fetch. Callers get the real value later
        // through Unity's TokenReceived message, not from this return value.
        if(token == "")
        {
            requireToken();
            return "";
        }else {
            return  token;
        }
    }

    public static void requireToken() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                FirebaseInstallations.getInstance().getId()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // On failure the token stays empty, so the next getToken call
                                // retries the fetch.
                                if (!task.isSuccessful()) {
                                    Log.d("FirebaseInstance", "get token failed ");
                                    return;
                                }
                                
                                token = task.getResult();
                                Log.d("FirebaseInstance", "requireToken token : "+token);
                                // The id is registered with GATA before registeToken caches it and
                                // notifies Unity.
                                GATAAgent.registDeviceToken(token);
                                registeToken(token);
                            }
                        });
            }
        });

    }
    
    public static void SubscribeToTopic(String topicName)
    {
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Success or failure is only logged; callers get no result back.
                                String msg = "set subscribe topic success "+topicName;
                                if (!task.isSuccessful()) {
                                    msg = "set subscribe topic failed "+topicName;
                                }
                                Log.d("FirebaseInstance", msg);
                            }
                        });
            }
        });
    }

    public static void UnSubscribeToTopic(String topicName)
    {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                String msg = "remove subscribe topic success "+topicName;
                                if (!task.isSuccessful()) {
                                    msg = "remove subscribe topic failure "+topicName;
                                }
                                Log.d("FirebaseInstance", msg);
                            }
                        });
            }
        });
    }

    public static void ClearAllSubscribeTopic(){
        // The deletion is awaited on this thread, so the resubscription to "weather2" binds to the
        // new token.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Tasks.await(FirebaseInstallations.getInstance().delete());
                    Log.d("FirebaseInstance", "ClearAllSubscribeTopic success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether the deletion succeeded or threw. SubscribeToTopic dereferences the
                // stored activity, so init must already have run.
                SubscribeToTopic("weather2");
            }
        }).start();

    }
    
    /**
     * These forwarders rely on the Analytics and Crash init calls made in init, because those
     * classes post to their own stored activity.
     */
    public static void SetUserProperty(String key,String value)
    {
        Analytics.SetUserProperty(key,value);
    }
    
    public static void SetUserIdentifier(String userId){
        
        Crash.SetUserIdentifier(userId);
    }
    
    
    public static void LogMessage(String message) {
        Crash.LogMessage(message);
    }
    
    
    public static void LogMessage(int logType, String tag,String message) {
        Crash.LogMessage(logType, tag, message);
    }
    
    public static void LogException(String message) {
        Crash.LogException(message);
    }
}
