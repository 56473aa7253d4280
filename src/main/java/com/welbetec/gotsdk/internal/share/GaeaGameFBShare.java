/*
 * Wraps the Facebook share dialog so a game can share a link, a bitmap photo or a local video, and
 * receive one result through a GaeaGameCallback. The constructor creates a CallbackManager, stores
 * it in a static field and registers the dialog's success, cancel and error callbacks against it.
 * The host activity must therefore pass its onActivityResult calls to the static onActivityResult
 * for results to arrive. Photo and video sharing first check the input and that the Facebook app
 * is installed, and report failures through the same callback.
 */
package com.welbetec.gotsdk.internal.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.welbetec.gotsdk.GaeaGame;
import com.welbetec.gotsdk.GaeaGameCallback;
import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.GaeaLog;

import java.util.ArrayList;

/**
 * Facebook 分享
 */
public class GaeaGameFBShare {

    private static final String TAG = GaeaGameFBShare.class.getSimpleName();

    private Context mContext;

    private ShareDialog shareDialog;

    /**
     * Static and overwritten by every constructor call, so onActivityResult routes results to the
     * dialog of the most recently created instance; it stays null until the first instance exists.
     */
    public static CallbackManager mCallbackManager;
    private GaeaGameCallback mGaeaGameShareCallBack;

    /**
     * The activity serves both as the dialog's host and as the context for the installed-app
     * check; the callback is called on every reported outcome, so it has to be non-null.
     */
    public GaeaGameFBShare(Activity activity, GaeaGameCallback shareCallBack){
        this.mCallbackManager = CallbackManager.Factory.create();
        this.shareDialog = new ShareDialog(activity);
        this.mGaeaGameShareCallBack = shareCallBack;
        this.mContext = activity;

        initFBShareDialog();
    }

    private void initFBShareDialog(){
        GaeaLog.i(TAG,"initFBShareDialog");
        // Each outcome maps to one result code: success to SUCCESS_CODE, cancel to CANCEL_CODE,
        // and error to ERROR_CODE with the exception message as the text.
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                //分享成功
                GaeaLog.i(TAG,"onSuccess");
                mGaeaGameShareCallBack.onComplete(GaeaGame.SUCCESS_CODE, "onSuccess");
            }
            @Override
            public void onCancel() {
                //分享取消
                GaeaLog.i(TAG,"onCancel");
                mGaeaGameShareCallBack.onComplete(GaeaGame.CANCEL_CODE, "onCancel");

            }
            @Override
            public void onError(FacebookException error) {
                //分享出错
                GaeaLog.i(TAG,"onError");
                mGaeaGameShareCallBack.onComplete(GaeaGame.ERROR_CODE, error.getMessage());
            }
        });

    }

    /**
     * Facebook 分享一个链接
     * @param url 链接
     */
    public void shareLink(String url){
        try{
            GaeaLog.i(TAG,"share link:"+url);
            // When the dialog cannot show link content, nothing is shown and the callback is not
            // called.
            if(ShareDialog.canShow(ShareLinkContent.class)){
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();
                shareDialog.show(content);
            }
        }catch (Exception e){
            // Any exception thrown while building or showing the content is reported as ERROR_CODE
            // with its message, which may be null.
            mGaeaGameShareCallBack.onComplete(GaeaGame.ERROR_CODE, e.getMessage());
        }
    }

    /**
     * Facebook分享一个图片
     * @param bitmap 传进来的bitmap实例
     */
    public void sharePhoto(Bitmap bitmap){
        try{
            GaeaLog.i(TAG,"sharePhoto bitmap:"+bitmap);
            // Checks run in order, so a null bitmap returns ERROR_CODE before the install check; a
            // missing app is reported only when a bitmap was given.
            if (bitmap == null) {
                mGaeaGameShareCallBack.onComplete(GaeaGame.ERROR_CODE, "Please put your photo!");
                return;
            }

            // "com.facebook.katana" is the Facebook app's package name; without that app the call
            // ends with NO_INSTALL_FACEBOOK instead of opening the dialog.
            if (!GaeaGameUtil.checkApkExist(mContext, "com.facebook.katana")) {
                mGaeaGameShareCallBack.onComplete(GaeaGame.NO_INSTALL_FACEBOOK, "Please install facebook app!");
                return;
            }

            if(ShareDialog.canShow(SharePhotoContent.class)){
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();

                // The content builder takes a list, which here holds the single photo.
                ArrayList<SharePhoto> list = new ArrayList<>();
                list.add(photo);

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhotos(list)
                        .build();
                shareDialog.show(content);
            }
        }catch (Exception e){
            mGaeaGameShareCallBack.onComplete(GaeaGame.ERROR_CODE, e.getMessage());
        }

    }

    /**
     * FB分享一个视频
     * @param uri 传进来的uri实例
     */
    public void shareVideo(Uri uri){
        try{
            GaeaLog.i(TAG,"shareVideo uri:"+uri);
            // Same order as sharePhoto: null input, then the installed-app check, then whether the
            // dialog can show video content; if it cannot, no callback is made.
            if (uri == null) {
                mGaeaGameShareCallBack.onComplete(GaeaGame.ERROR_CODE, "Please put your video!");
                return;
            }

            if (!GaeaGameUtil.checkApkExist(mContext, "com.facebook.katana")) {
                mGaeaGameShareCallBack.onComplete(GaeaGame.NO_INSTALL_FACEBOOK, "Please install facebook app!");
                return;
            }

            if (ShareDialog.canShow(ShareVideoContent.class)) {
                // The uri is set as the video's local url.
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(uri)
                        .build();
                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();

                shareDialog.show(content);
            }
        }catch (Exception e){
            mGaeaGameShareCallBack.onComplete(GaeaGame.ERROR_CODE, e.getMessage());
        }

    }

    /**
     * 把FB客户端回调到我们客户端的结果交给CallbackManager处理
     * @param requestCode FB客户端回调到我们客户端的原始请求码
     * @param resultCode FB客户端回调到我们客户端的结果码
     * @param data  FB客户端回调到我们客户端的数据
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data){

        // Before any instance is constructed the manager is null and results are dropped without
        // notice; afterwards they reach whichever dialog registered last.
        if(mCallbackManager != null){
            mCallbackManager.onActivityResult(requestCode,resultCode,data);
        }

    }
}
