package com.minofen.appbasemodule.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Paints the area behind a translucent status bar: a view of the status bar's height at the top
 * of the window's decor, whose background is the tint.
 */
class SystemBarTintManager {
    private final View statusBarTintView;
    private Drawable tintDrawable;

    SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    private static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** The navigation bar keeps the system's colour; nothing is painted behind it. */
    public void setNavigationBarTintEnabled(boolean enabled) {
    }

    /** 0 clears the tint. */
    public void setStatusBarTintResource(int res) {
        if (res == 0)
            setStatusBarTintDrawable(null);
        else
            statusBarTintView.setBackgroundResource(res);
    }

    public void setStatusBarTintDrawable(Drawable drawable) {
        tintDrawable = drawable;
        statusBarTintView.setBackgroundDrawable(drawable);
    }

    /** Draws the tint again after the drawable itself changed (its alpha, say). */
    public void updateStatusBarTintView() {
        statusBarTintView.setBackgroundDrawable(null);
        statusBarTintView.setBackgroundDrawable(tintDrawable);
        statusBarTintView.invalidate();
    }
}
