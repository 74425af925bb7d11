/*
 * Watches the visible height of the activity's content view on every global layout to tell when
 * the soft keyboard opens or closes. The constructor finds android.R.id.content and registers this
 * object with that view's ViewTreeObserver. The first layout only records a baseline height. Later
 * layouts notify the KeyBoardListener when the height drops or rises by more than 200 pixels, and
 * each report makes the new height the baseline. A null activity leaves nothing registered.
 */
package com.draterio.android.insurance.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final String TAG = "ListenerHandler";

    private View mContentView;

    /**
     * Baseline visible height, where zero means no layout has been measured yet.
     */
    private int rootViewVisibleHeight;

    private KeyBoardListener mKeyBoardListen;

    public KeyboardChangeListener(Activity activity) {
        if (activity != null) {
            mContentView = findContentView(activity);
            //界面出现变化都会调用这个监听事件
            if (mContentView != null) {
                addContentTreeObserver();
            }
        }
    }

    public final void setKeyBoardListener(KeyBoardListener mKeyBoardListen) {
        this.mKeyBoardListen = mKeyBoardListen;
    }

    private final View findContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private final void addContentTreeObserver() {
        if (mContentView == null) return;
        ViewTreeObserver vto = mContentView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible
        if (mContentView != null) mContentView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        System.out.println("" + visibleHeight);
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }

        //根视图显示高度没有变化，可以看作软键盘显示、隐藏状态没变
        if (rootViewVisibleHeight == visibleHeight)
            return;

        //根视图显示高度变小超过200，可以看作软键盘显示了
        if (rootViewVisibleHeight - visibleHeight > 200) {
            // Example: baseline 1800 and visible 1000 give a drop of 800, which reports isShow
            // true with 800, and the baseline becomes 1000.
            if (mKeyBoardListen != null)
                mKeyBoardListen.onKeyboardChange(true, rootViewVisibleHeight - visibleHeight);
            rootViewVisibleHeight = visibleHeight;
            return;
        }

        //根视图显示高度变大超过200，可以看作软键盘隐藏了
        if (visibleHeight - rootViewVisibleHeight > 200) {
            // A change of 200 pixels or less in either direction reports nothing and keeps the old
            // baseline, so small layout shifts accumulate against it.
            if (mKeyBoardListen != null)
                mKeyBoardListen.onKeyboardChange(false, visibleHeight - rootViewVisibleHeight);
            rootViewVisibleHeight = visibleHeight;
            return;
        }
    }

    /**
     * Receives the direction of the change and its size in pixels; set it through
     * setKeyBoardListener, because changes before that are tracked but not reported.
     */
    public interface KeyBoardListener {
        public void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
