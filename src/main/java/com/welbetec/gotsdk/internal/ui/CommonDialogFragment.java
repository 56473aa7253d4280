/*
 * A DialogFragment whose dialog comes from a caller-supplied OnCallDialog, built with the hosting
 * activity as context, plus an optional hook for when the user cancels it.
 */
package com.welbetec.gotsdk.internal.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows whatever dialog its OnCallDialog builds from the activity.
 */
public class CommonDialogFragment extends DialogFragment {

    public interface OnCallDialog {
        Dialog getDialog(Context context);
    }

    public interface OnDialogCancelListener {
        void onCancel();
    }

    private OnCallDialog mOnCallDialog;
    private OnDialogCancelListener mCancelListener;

    public static CommonDialogFragment newInstance(OnCallDialog callDialog, boolean cancelable, OnDialogCancelListener cancelListener) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        // When cancelable is false, the back key and outside touches no longer cancel the dialog,
        // so they no longer reach onCancel.
        fragment.setCancelable(cancelable);
        fragment.mOnCallDialog = callDialog;
        fragment.mCancelListener = cancelListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mOnCallDialog.getDialog(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs only on a cancel, not on a plain dismiss, and the listener may be null.
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }
}
