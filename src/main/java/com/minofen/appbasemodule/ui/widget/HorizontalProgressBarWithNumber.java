/*
 * Draws every frame in onDraw from the current progress and max. The three setters only store a
 * value and invalidate, so the next draw picks it up. The constructor fixes max at 100 and sets
 * the text size to 12sp.
 */
package com.minofen.appbasemodule.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ProgressBar;

/**
 * A horizontal 0-100 bar drawn by itself: the reached part in the reach colour, the rest in the
 * unreach colour, and optionally the percentage as text at the end of the reached part.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int reachColor = Color.BLUE;
    private int unReachColor = Color.LTGRAY;
    private boolean drawText = true;

    public HorizontalProgressBarWithNumber(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setReachColor(int color) {
        reachColor = color;
        invalidate();
    }

    public void setUnReachColor(int color) {
        unReachColor = color;
        invalidate();
    }

    public void setDrawText(boolean draw) {
        drawText = draw;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        // Progress scaled onto the content width: with width 200, left padding 10 and progress 30
        // of 100, the reached part ends at 10 + 60 = 70.
        float reachEnd = getPaddingLeft() + width * (float) getProgress() / getMax();
        float unReachStart = reachEnd;
        if (drawText) {
            String text = getProgress() + "%";
            float textWidth = paint.measureText(text);
            paint.setColor(reachColor);
            // Clamps the label so it ends at the right padding: at 100% with width 200, padding 10
            // and text 30 wide, x is min(210, 180) = 180.
            float x = Math.min(reachEnd, getPaddingLeft() + width - textWidth);
            // Centres the text vertically: ascent is negative, so subtracting half of descent plus
            // ascent moves the baseline down from the middle.
            canvas.drawText(text, x, (top + bottom) / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
            reachEnd = x;
            // The unreached bar starts after the label, so the text sits in a gap between the two
            // bars.
            unReachStart = x + textWidth;
        }
        paint.setColor(reachColor);
        canvas.drawRect(getPaddingLeft(), top, reachEnd, bottom, paint);
        paint.setColor(unReachColor);
        canvas.drawRect(unReachStart, top, getPaddingLeft() + width, bottom, paint);
    }
}
