/*
 * Keeps an activity's content above the soft keyboard. assistActivity attaches a layout listener
 * to the first child of the content frame. On every layout pass, the visible window height is
 * compared with the root view height to set that child's height.
 */
package com.draterio.android.insurance.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android bug 5497: with a translucent or full-screen window, adjustResize does not shrink the content
 * when the soft keyboard opens. This resizes the content view to the visible frame on each layout.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View childOfContent;
    /**
     * The last visible height acted on; a pass with the same height returns early, so the
     * requestLayout it triggered does not repeat the work.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        // An activity whose content is not set yet gets no listener.
        if (childOfContent == null) return;
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious) return;
        ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
        int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // A gap of more than a quarter of the root height counts as the keyboard. With a root of
        // 1920 and 1100 visible, the gap of 820 exceeds 480, so the child becomes 1100 px high. A
        // smaller gap restores MATCH_PARENT.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            params.height = usableHeightSansKeyboard - heightDifference;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
