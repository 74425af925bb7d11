/*
 * Feeds global-layout passes to a KeyboardChangeListener attached to a plain activity and checks
 * that it reports a shown keyboard with its height, then a hidden one. The first pass only sets
 * the baseline. Shrinking the default display by 300 px before the next pass makes the visible
 * frame shorter, and restoring the height reads as the keyboard closing.
 */
package com.minofen.appbasemodule.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.draterio.android.insurance.activity.KeyboardChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

/** J26: a keyboard that takes the bottom of the window is reported shown, then hidden. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardChangeListenerTest {
    @Test
    public void reportsShownAndHiddenKeyboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        new KeyboardChangeListener(activity).setKeyBoardListener((shown, height) -> events.add(shown + ":" + height));
        View content = activity.findViewById(android.R.id.content);
        // Robolectric's visible frame is the display: shrinking it stands for the keyboard
        ShadowDisplay display = Shadows.shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();

        content.getViewTreeObserver().dispatchOnGlobalLayout(); // baseline
        display.setHeight(height - 300);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        // The hide event repeats the 300 px height of the keyboard that closed, not zero.
        assertEquals("[true:300, false:300]", events.toString());
    }
}
