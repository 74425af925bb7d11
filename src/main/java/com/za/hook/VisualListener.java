/*
 * Hands out one lazily made touch listener that only logs the action of each event. The same
 * listener is returned on every later call.
 */
package com.za.hook;

import android.view.MotionEvent;
import android.view.View;

import com.za.util.ZALog;

public class VisualListener {

    private static final String TAG = "VisualListener";
    public View.OnTouchListener touchListener = null;

    public View.OnTouchListener getTouchListener() {
        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ZALog.i(TAG,"ACTION_DOWN");
                            break;
                        case MotionEvent.ACTION_UP:
                            ZALog.i(TAG,"ACTION_UP");
                            break;
                        case MotionEvent.ACTION_MOVE:
                            ZALog.i(TAG,"ACTION_MOVE");
                            break;
                        default:
                            ZALog.i(TAG,"ACTION_MOVE");
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the view's own touch and
                    // click handling still runs.
                    return false;
                }
            };

        }

        return touchListener;
    }
}
