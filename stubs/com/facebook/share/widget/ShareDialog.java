// Stand-in for the Facebook SDK's ShareDialog (the SDK is not served here): hands the content to
// the Facebook app through startActivityForResult and turns the activity result into the callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 0xFB02;
    public static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    public static final String ACTION_SHARE = "com.facebook.katana.action.SHARE";
    /** Result extras: the id of the new post, or an error message. */
    public static final String EXTRA_POST_ID = "com.facebook.share.POST_ID";
    public static final String EXTRA_ERROR_MESSAGE = "com.facebook.share.ERROR_MESSAGE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Every ShareContent kind here (link, photo, video) can be shown. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    // the post id is null when the Facebook app sends none
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Share failed, resultCode " + resultCode));
                }
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(FACEBOOK_APP_PACKAGE);
        content.putExtras(intent);
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
