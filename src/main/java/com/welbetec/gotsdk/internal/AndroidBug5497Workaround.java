/*
 * Resizes the first child of a content FrameLayout to the window's visible height whenever a
 * layout pass shows that the height has changed, so a soft keyboard does not cover input fields.
 * Each assistActivity call builds an instance that is referenced only by the global layout
 * listener it registers. That listener compares the visible frame with the root view's height and
 * writes the child's layout height. Calling assistActivity twice on the same view registers two
 * listeners.
 */
package com.welbetec.gotsdk.internal;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * <p> 解决软键盘遮挡输入框的问题 </p>
 */

public class AndroidBug5497Workaround {

    // 上一次计算得到的可视高度
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private View mChildOfContent;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    public static void assistActivity(FrameLayout layout) {
        new AndroidBug5497Workaround(layout);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // If content or its first child is missing, construction stops before any listener is
        // added, and the instance does nothing.
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        mChildOfContent = content.getChildAt(0);
        if (mChildOfContent == null) {
            return;
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });

        // The child must use FrameLayout.LayoutParams or this cast throws; assigning it after
        // registration works because the listener only runs on a later layout pass.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private AndroidBug5497Workaround(FrameLayout content) {
        // The layout passed in must not be null, because getChildAt is called on it without a
        // check.
        mChildOfContent = content.getChildAt(0);
        if (mChildOfContent == null) {
            return;
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });

        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first pass that sees a nonzero visible height
        // always resizes.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // 高度差超过四分之一时认为软键盘已弹起
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // Example: a 2000 px root with 1200 px visible gives a difference of 800, which is
                // above 500, so the child gets 1200 px; with 1900 px visible the difference is
                // 100, so the child keeps the full 2000 px.
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    // 计算当前视图可视高度
    private int computeUsableHeight() {
        Rect r = new Rect();
        // Height of the window's visible frame, which shrinks while the soft keyboard is shown.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
