/*
 * Runs a Facebook read-permission login and reports the outcome through a GaeaGameCallback, in one
 * of two modes chosen by isGetAuth. getAuth returns the Facebook user id to the callback, while
 * login first clears isGetAuth so that a successful login is passed on to
 * GaeaGameHttpMethods.doLogin as a Facebook login. The host activity must forward its activity
 * results to onActivityResult, which hands them to the CallbackManager registered in the
 * constructor. finish clears the singleton, so the next getInstance builds a new instance with a
 * fresh CallbackManager.
 */
package com.welbetec.gotsdk.internal.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welbetec.gotsdk.GaeaGame;
import com.welbetec.gotsdk.GaeaGameCallback;
import com.welbetec.gotsdk.internal.GaeaLog;
import com.welbetec.gotsdk.internal.http.GaeaGameHttpMethods;

import java.util.Arrays;

public class GaeaGameFaceBookLogin {

    private static final String TAG = "GaeaGameFaceBookLogin";
    private volatile static GaeaGameFaceBookLogin mSingleton;
    /**
     * Created once per instance and registered with the shared LoginManager; it only dispatches
     * results forwarded through onActivityResult.
     */
    public CallbackManager callbackManager;
    GaeaGameCallback gaeaGameCallback;
    /**
     * True while only the user id is wanted; reset to true after every result so that a later
     * getAuth call is not treated as a login.
     */
    private boolean isGetAuth = true;

    private GaeaGameFaceBookLogin() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    GaeaLog.i(TAG, "登录成功 : " + loginResult.getAccessToken().toString());
                    GaeaLog.i(TAG, "登录成功 getUserId : " + loginResult.getAccessToken().getUserId());
                    String userId = loginResult.getAccessToken().getUserId();
                    // In login mode the callback goes to doLogin and finish is not called here, so
                    // the singleton is kept.
                    if (!isGetAuth) {
                        GaeaGameHttpMethods.doLogin(userId, GaeaUserInfo.FACEBOOK_LOGIN, false, gaeaGameCallback);
                    } else {
                        finish(GaeaGame.SUCCESS_CODE, userId);
                    }
                    isGetAuth = true;
                }

                @Override
                public void onCancel() {
                    GaeaLog.i(TAG, "登录取消");
                    finish(GaeaGame.CANCEL_CODE, "CANCEL");
                    isGetAuth = true;
                }

                @Override
                public void onError(FacebookException e) {
                    GaeaLog.e(TAG, "登录错误 : " + e.getMessage());

                    if (e instanceof FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            // 授权异常且已有AccessToken时先注销
                            LoginManager.getInstance().logOut();
                        }
                    }
                    finish(GaeaGame.ERROR_CODE, e.getMessage());
                    isGetAuth = true;
                }
            });
        }
    }

    /**
     * 获取单例,线程安全
     */
    public static GaeaGameFaceBookLogin getInstance() {
        if (mSingleton == null) {
            synchronized (GaeaGameFaceBookLogin.class) {
                if (mSingleton == null) {
                    mSingleton = new GaeaGameFaceBookLogin();
                }
            }
        }
        return mSingleton;
    }

    public void login(final Activity activity, GaeaGameCallback gaeaGameCallback) {
        // Must be cleared before getAuth starts the login, since the result callback reads it when
        // Facebook answers.
        isGetAuth = false;
        getAuth(activity, gaeaGameCallback);
    }

    public void getAuth(final Activity activity, GaeaGameCallback gaeaGameCallback) {
        this.gaeaGameCallback = gaeaGameCallback;
        // Clears any current Facebook session first, so each call goes through the login flow
        // again.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 回调
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void finish(int code, String message) {
        GaeaLog.i(TAG, "code : " + code + ", message : " + message);
        if (gaeaGameCallback != null) {
            gaeaGameCallback.onComplete(code, message);
        }
        // Dropping the singleton makes the next getInstance create a new instance and a new
        // CallbackManager.
        mSingleton = null;
    }

}
