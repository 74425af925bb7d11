/*
 * Builds state-list drawables from up to three optional drawables.
 */
package com.za.logic;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtil {
    /** A selector showing pressed, selected or normal; a null drawable leaves its state out. */
    public static Drawable generatePressedSelector(Drawable normal, Drawable pressed, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: a StateListDrawable shows the first state that matches, so pressed wins
        // over selected. The empty state set matches anything, so it must come last.
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }
}
