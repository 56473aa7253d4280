/*
 * Signs a player in to Google Play Games and reports the player id through a GaeaGameCallback,
 * with two modes. getAuth returns the id, while login passes it to GaeaGameHttpMethods.doLogin as
 * a Google login. getAuth signs out first, then launches the sign-in intent with RC_SIGN_IN; the
 * host activity must pass the result and its Window to onActivityResult. A successful account
 * leads to onConnected, which looks up the current player and attaches Games popups to the
 * activity's content view. Every failure path goes through finish, which resets the mode and drops
 * the singleton.
 */
package com.welbetec.gotsdk.internal.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.welbetec.gotsdk.GaeaGame;
import com.welbetec.gotsdk.GaeaGameCallback;
import com.welbetec.gotsdk.GaeaSDKApplication;
import com.welbetec.gotsdk.internal.GaeaLog;
import com.welbetec.gotsdk.internal.http.GaeaGameHttpMethods;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GaeaGameGoogleLogin {
    private static final String TAG = "GaeaGameGoogleLogin";
    private volatile static GaeaGameGoogleLogin mSingleton;
    private GaeaGameCallback gaeaGameCallback;

    /*
     * requestCode 作为 onActivityResult 的第一个参数，
     * 用于匹配请求和异步回调的结果。
     */
    public final int RC_SIGN_IN = 9001;
    public GoogleSignInClient mGoogleSignInClient;
    /**
     * False only between a login call and its result; finish and the player-lookup success both
     * reset it to true.
     */
    private boolean isGetAuth = true;

    private GaeaGameGoogleLogin() {
    }

    /**
     * 获取单例,线程安全
     */
    public static GaeaGameGoogleLogin getInstance() {
        if (mSingleton == null) {
            synchronized (GaeaGameGoogleLogin.class) {
                if (mSingleton == null) {
                    mSingleton = new GaeaGameGoogleLogin();
                }
            }
        }
        return mSingleton;
    }

    public void login(final Activity activity, GaeaGameCallback gaeaGameCallback) {
        isGetAuth = false;
        getAuth(activity, gaeaGameCallback);
    }

    public void getAuth(final Activity activity, GaeaGameCallback gaeaGameCallback) {
        this.gaeaGameCallback = gaeaGameCallback;
        // Uses the Games sign-in defaults plus one extra scope; a new client is built on each call
        // for the given activity.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/games_lite"))
                .build();
        // 获取GoogleSignInClient对象
        mGoogleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
        // 先注销，再调起登录界面
        mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            // Runs whether signOut succeeded or failed, so the sign-in screen opens in either
            // case.
            @Override
            public void onComplete(Task<Void> task) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                activity.startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent, Window window) {
        // Results with any other request code are ignored.
        switch (requestCode) {
            case RC_SIGN_IN:
                try {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    GaeaLog.i(TAG, "task.isCanceled() : " + task.isCanceled());
                    if (task.isSuccessful()) {
                        // getResult rethrows a stored ApiException, which the catch below turns
                        // into an error result.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        GaeaLog.i(TAG, "account : " + account.getId());
                        onConnected(account, window);
                        return;
                    }
                    // A failed task with no exception gets a fixed text: the authorization-failed
                    // message in getAuth mode, or the login-failed message in login mode.
                    if (task.getException() == null) {
                        finish(GaeaGame.ERROR_CODE, isGetAuth ? "授权失败" : "登录失败");
                        return;
                    }
                    GaeaLog.i(TAG, "task.getException : " + task.getException().toString());
                    ApiException apiException = (ApiException) task.getException();
                    // The numeric status code is turned into its readable name for the callback
                    // message.
                    String message = GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode());
                    GaeaLog.i(TAG, "GoogleSignInStatusCode : " + apiException.getStatusCode() + ", message : " + message);
                    finish(GaeaGame.ERROR_CODE, message);
                } catch (ApiException e) {
                    e.printStackTrace();
                    finish(GaeaGame.ERROR_CODE, e.getMessage());
                }
                break;
        }
    }

    private void onConnected(GoogleSignInAccount signInAccount, Window window) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        // Uses the application context from GaeaSDKApplication rather than the activity; the
        // player id comes back asynchronously.
        Games.getPlayersClient(GaeaSDKApplication.getContext(), signInAccount).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                String user = player.getPlayerId();
                // In login mode the callback goes to doLogin and finish is skipped, so the
                // singleton survives until a later finish.
                if (!isGetAuth) {
                    GaeaGameHttpMethods.doLogin(user, GaeaUserInfo.GOOGLE_LOGIN, false, gaeaGameCallback);
                } else {
                    finish(GaeaGame.SUCCESS_CODE, user);
                }
                isGetAuth = true;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.getStackTrace();
                finish(GaeaGame.ERROR_CODE, e.getMessage());
            }
        });
        // Runs immediately, not after the player lookup, so popups are set up even if that lookup
        // later fails.
        View view = window.getDecorView().findViewById(android.R.id.content);
        Games.getGamesClient(GaeaSDKApplication.getContext(), signInAccount).setViewForPopups(view);
    }

    private void finish(int code, String message) {
        isGetAuth = true;
        GaeaLog.i(TAG, "code : " + code + ", message : " + message);
        if (gaeaGameCallback != null) {
            gaeaGameCallback.onComplete(code, message);
        }
        // The next getInstance builds a fresh instance, dropping the client and callback held
        // here.
        mSingleton = null;
    }

}
