// Stand-in for the Facebook SDK's LoginManager (the SDK is not served here): asks the Facebook app
// to log in through startActivityForResult and turns the activity result into the callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    public static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    public static final String ACTION_LOGIN = "com.facebook.katana.action.LOGIN";
    /** Request extras: the app id (String) and the read permissions (ArrayList<String>). */
    public static final String EXTRA_APPLICATION_ID = "com.facebook.login.APPLICATION_ID";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    /** Result extras: the logged-in user's id, or an error message. */
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_ERROR_MESSAGE = "com.facebook.login.ERROR_MESSAGE";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                if (error != null) {
                    callback.onError(new FacebookAuthorizationException(error));
                } else if (resultCode == Activity.RESULT_OK && userId != null) {
                    AccessToken token = new AccessToken(userId, FacebookSdk.getApplicationId());
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookAuthorizationException("Login result without user id, resultCode " + resultCode));
                }
            }
        });
    }

    public void logOut() {
        // Only the current token is cleared here, while the real logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(FACEBOOK_APP_PACKAGE);
        intent.putExtra(EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        // The intent targets only the Facebook app, so without that app startActivityForResult
        // throws ActivityNotFoundException, while the real LoginManager can log in through the web
        // instead.
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
