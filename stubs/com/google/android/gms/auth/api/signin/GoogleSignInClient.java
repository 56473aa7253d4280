// Stand-in for Play services' GoogleSignInClient (play-services-auth is not served here): builds
// the intent for the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** Nothing is kept signed in here, so signing out completes at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage(GoogleSignIn.PLAY_SERVICES_PACKAGE);
        intent.putExtra(GoogleSignIn.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        intent.putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, options.scopeUris());
        return intent;
    }
}
