/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. InitChannel creates the
 * high-importance channel that sendNotification posts to on Android O and later. A message with a
 * data payload enqueues a one-time GotWorker job, and a message with a notification part is shown
 * as a system notification that opens Game when tapped. A refreshed token goes to
 * FirebaseInstance.registeToken, which caches it and forwards it to Unity.
 */
package com.jaldatra.beyondthewall.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jaldatra.beyondthewall.Game;
import com.jaldatra.beyondthewall.R;
import com.jaldatra.beyondthewall.notification.FirebaseInstance;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class GotFirebaseMessagingService extends FirebaseMessagingService {
    
    private static final String TAG = "GotFirebaseService";
    
    /**
     * Below Android O there are no channels, so this does nothing there. Creating a channel whose
     * id already exists does not add a second one, so repeated calls are harmless.
     */
    public static void InitChannel(Context activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = activity.getString(R.string.default_notification_channel_id);
            String channelName = activity.getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
        }
    }
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        
        // The data check and the notification check are independent. A message carrying both
        // payloads schedules the job and also shows a notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }
        
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification title : " + remoteMessage.getNotification().getTitle());
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }
    
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }
    
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(GotWorker.class).build();
        // The request carries no input data, so the worker gets none of the message payload.
        WorkManager.getInstance().beginWith(work).enqueue();
    }
    
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }
    
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer." + token);
        FirebaseInstance.registeToken(token);
    }
    
    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, Game.class);
        // Request code 0 with FLAG_ONE_SHOT makes the pending intent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder;
        // Only the builder that takes a channel id can post on O and later. That id must match the
        // channel created in InitChannel, or the notification is not shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this);
        } else {
            notificationBuilder = new Notification.Builder(this, channelId);
        }
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_large_notification);
        notificationBuilder.setLargeIcon(bmp);
        notificationBuilder.setContentTitle(title).setContentText(messageBody).setSmallIcon(R.drawable.icon_notification);
        notificationBuilder.setAutoCancel(true).setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setColorized(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            notificationBuilder.setShowWhen(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            notificationBuilder.setWhen(System.currentTimeMillis());
        }
        // From Android O, sound, lights, visibility and priority come from the channel's
        // importance, so these settings are applied only on older versions.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 9999 means each new push replaces the previous notification instead of
        // stacking a new one.
        notificationManager.notify(9999, notificationBuilder.build());
        
    }
    
    
}
