// Stand-in for Play services' GoogleApiAvailability (play-services-base is not served here): Play
// services count as available unless a test sets another ConnectionResult code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int availability = ConnectionResult.SUCCESS;

    private final GoogleApiAvailabilityLight light = GoogleApiAvailabilityLight.getInstance();

    private GoogleApiAvailability() {
    }

    /** Test hook: the ConnectionResult code isGooglePlayServicesAvailable answers from now on. */
    public static void setAvailabilityForTest(int connectionResultCode) {
        availability = connectionResultCode;
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** Completes at once when available; otherwise fails with an ApiException carrying the code. */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        int code = isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new ApiException(new Status(code, light.getErrorString(code))));
    }

    public boolean isUserResolvableError(int errorCode) {
        return light.isUserResolvableError(errorCode);
    }

    /** Names the error; its button starts the fix (e.g. the store page) for result with requestCode. */
    public Dialog getErrorDialog(final Activity activity, final int errorCode, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(light.getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = light.getErrorResolutionIntent(activity, errorCode, null);
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                })
                .create();
    }
}
