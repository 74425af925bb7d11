/*
 * Draws the progress bar onto a canvas that records each rectangle and checks the two it paints:
 * the reached part in the reach colour, then the rest in the unreached colour. Text drawing is off
 * so only the bars are recorded.
 */
package com.minofen.appbasemodule.ui.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The page loading bar ZAWebView shows: a horizontal 0-100 bar, reached part first. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalProgressBarWithNumberTest {
    @Test
    public void drawsReachedAndUnreachedParts() {
        HorizontalProgressBarWithNumber bar = new HorizontalProgressBarWithNumber(RuntimeEnvironment.getApplication());
        bar.setReachColor(Color.RED);
        bar.setUnReachColor(Color.WHITE);
        bar.setDrawText(false);
        bar.setProgress(40);
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 6);

        List<String> rects = new ArrayList<>();
        bar.draw(new Canvas() {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint paint) {
                // Each rectangle is recorded as its ARGB colour in hex plus its left and right
                // edges, so both the order and the colours are checked.
                rects.add(Integer.toHexString(paint.getColor()) + " " + (int) l + "-" + (int) r);
            }
        });
        // At 40 of 100 on a 200-pixel width the split falls at 200 × 40 / 100 = 80; red prints as
        // ffff0000 and white as ffffffff.
        assertEquals("[ffff0000 0-80, ffffffff 80-200]", rects.toString());
    }
}
