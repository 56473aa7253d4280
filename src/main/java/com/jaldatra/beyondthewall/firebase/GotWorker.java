/*
 * Is the WorkManager job that GotFirebaseMessagingService enqueues for data messages. It only logs
 * and reports success, so WorkManager never retries it.
 */
package com.jaldatra.beyondthewall.firebase;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class GotWorker extends Worker {
    
    private static final String TAG = "GotWorker";
    
    public GotWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }
    
    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        return Result.success();
    }
}
