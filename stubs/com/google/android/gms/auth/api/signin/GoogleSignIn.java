// Stand-in for Play services' GoogleSignIn (play-services-auth is not served here): reads the
// signed-in account, or the failure status, from the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Sign-in intent extras: the caller's package (String) and the scope URIs (ArrayList<String>). */
    public static final String EXTRA_CALLING_PACKAGE = "com.google.android.gms.auth.CALLING_PACKAGE";
    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.SCOPES";
    /** Result extras: the account id (String) on success, else the status code (int). */
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.STATUS_CODE";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountId = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (accountId != null) {
            return Tasks.forResult(new GoogleSignInAccount(accountId));
        }
        int code = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                : data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
        return Tasks.forException(new ApiException(new Status(code, GoogleSignInStatusCodes.getStatusCodeString(code))));
    }
}
