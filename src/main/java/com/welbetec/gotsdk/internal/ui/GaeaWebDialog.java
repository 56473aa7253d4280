/*
 * Shows a web page full screen in a dialog that Builder configures, with JavaScript on and a close
 * button whose visibility the builder sets. When the page asks for a file, the WebChromeClient
 * stores the page's callback in a static field and starts a system content picker from the
 * dialog's owner activity. That activity must pass its result to the static onActivityResult,
 * which hands the picked Uri, or null, back to the page and clears the field. The close button
 * dismisses the dialog through DialogFragmentHelper.dismissFullScreenWebDialog.
 */
package com.welbetec.gotsdk.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welbetec.gotsdk.internal.AndroidBug5497Workaround;
import com.welbetec.gotsdk.internal.GaeaGameRhelperUtil;
import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.GaeaLog;

/**
 * Full-screen dialog with a WebView (layout gaea_web_dialog: gaea_web_view, gaea_web_close).
 */
public class GaeaWebDialog extends Dialog {
    private static final String TAG = "GaeaWebDialog";
    /**
     * requestCode of the file picker started for a page's file input
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 10100;
    // 等待选择文件结果的网页回调
    private static ValueCallback<Uri[]> filePathCallback;

    /**
     * Resource ids are looked up by name at run time through GaeaGameRhelperUtil, so the layout
     * must define gaea_web_root, gaea_web_view and gaea_web_close.
     */
    private GaeaWebDialog(Context context, String webUrl, int closeVisible) {
        // The fullscreen no-title theme makes the dialog cover the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Context ctx = getContext();
        setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(ctx, "gaea_web_dialog"));
        FrameLayout root = findViewById(GaeaGameRhelperUtil.getIdResIDByName(ctx, "gaea_web_root"));
        WebView webView = findViewById(GaeaGameRhelperUtil.getIdResIDByName(ctx, "gaea_web_view"));
        View close = findViewById(GaeaGameRhelperUtil.getIdResIDByName(ctx, "gaea_web_close"));

        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在对话框内打开
        webView.setWebViewClient(new WebViewClient());
        // Returning true from onShowFileChooser tells the WebView the request is being handled, so
        // the page waits until the callback receives a value.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Kept in a static field so the static onActivityResult can reach it; a second
                // request before a result arrives replaces the stored callback.
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                Activity activity = getOwnerActivity();
                // The picker's result goes to the owner activity, not to the dialog, so that
                // activity has to forward it to GaeaWebDialog.onActivityResult with this request
                // code.
                activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
                return true;
            }
        });
        GaeaLog.i(TAG, "loadUrl : " + webUrl);
        webView.loadUrl(webUrl);

        // closeVisible is passed straight to setVisibility, and the builder defaults it to
        // View.VISIBLE.
        close.setVisibility(closeVisible);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragmentHelper.dismissFullScreenWebDialog();
            }
        });

        // These steps run after the views are found, because the keyboard workaround is given the
        // root view looked up above.
        GaeaGameUtil.setAutoFullScreen(getWindow());
        AndroidBug5497Workaround.assistActivity(root);
    }

    /**
     * Hands the file picked for a page's file input back to the page; other request codes are
     * ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results that arrive when no page is waiting, return
        // here without effect.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // A cancelled picker or a result with no data gives null; for example, RESULT_CANCELED
        // leads to onReceiveValue(null), which tells the page that no file was chosen.
        Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
        // Cleared after delivery, so a later result with the same request code does not reach a
        // callback that has already been answered.
        filePathCallback = null;
    }

    /**
     * webUrl has no default and must be set before build(), because the constructor loads it at
     * once.
     */
    public static class Builder {
        private final Context context;
        private String webUrl;
        private int closeVisible = View.VISIBLE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        /**
         * View.VISIBLE, View.INVISIBLE or View.GONE for the close button
         */
        public Builder setCloseVisible(int visibility) {
            this.closeVisible = visibility;
            return this;
        }

        /**
         * Each build() creates a new dialog, and the page starts loading in the constructor,
         * before show() is called.
         */
        public GaeaWebDialog build() {
            return new GaeaWebDialog(context, webUrl, closeVisible);
        }
    }
}
