/*
 * Shows a web page in a full-screen dialog fragment with a visible close control and closes it
 * later. The shown fragment is kept in a static field, so dismissal needs no reference from the
 * caller.
 */
package com.welbetec.gotsdk.internal.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

public class DialogFragmentHelper {

    public static final String GAEAGAME_WEB_DIALOG = "GaeaGameWebHelperCenter";

    /**
     * Holds only the last fragment shown; a second show replaces the reference, so dismiss then
     * closes only the newer one.
     */
    private static CommonDialogFragment fullScreenDialogFragment;

    public static void showFullScreenWebDialog(FragmentManager fragmentManager, final String url) {
        fullScreenDialogFragment = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                return new GaeaWebDialog.Builder(context)
                        .setWebUrl(url)
                        .setCloseVisible(View.VISIBLE)
                        .build();
            }
        }, false, null);

        fullScreenDialogFragment.show(fragmentManager, GAEAGAME_WEB_DIALOG);
    }

    public static void dismissFullScreenWebDialog() {
        // Clearing the field after dismissing makes repeated calls do nothing.
        if (fullScreenDialogFragment != null) {
            fullScreenDialogFragment.dismiss();
            fullScreenDialogFragment = null;
        }
    }
}
