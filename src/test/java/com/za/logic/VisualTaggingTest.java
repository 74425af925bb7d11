/*
 * With visual mode on, drags the SDK's overlay ball onto a button of the log screen, types a name
 * and description into the dialog that appears, and checks that the config server stored the tag
 * with that view's path. A second pick of the same view must open a dialog whose message ends with
 * the saved name and description, showing the tag is looked up again. tearDown turns visual mode
 * off and undoes the hooks.
 */
package com.za.logic;

import static com.za.ZaTests.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.za.ZaTests;
import com.za.visual.SDKLogActivity;
import com.za.zastatistics.R;
import com.za.zastatistics.ZAStatisticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J35: with visual mode on, a view picked with the overlay ball is looked up and saved at the config server. */
@RunWith(RobolectricTestRunner.class)
public class VisualTaggingTest {

    @After
    public void tearDown() {
        ZaTests.stopHooks();
        ZAStatisticsManager.getInstance().setVisualManager(false);
    }

    @Test
    public void aPickedViewIsSavedWithTheTypedNameAndDescriptionAndFoundOnTheNextPick() {
        ZaTests.startSdk();
        ZAStatisticsManager.getInstance().setVisualManager(true);
        SDKLogActivity activity = Robolectric.buildActivity(SDKLogActivity.class).setup().get();
        View target = activity.findViewById(R.id.btn_sdk_log_running);
        // A unique name, so a tag saved by an earlier run cannot match.
        String name = "btn" + System.nanoTime();

        AlertDialog dialog = pick(target, null);
        ((EditText) shadowOf(dialog).getView()).setText(name + " 日志页");
        // The text before the space becomes view_path_name and the text after it page_class_desc,
        // as the next assertions show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject saved = ZaTests.await("visual", v -> name.equals(str(v, "view_path_name")));
        assertEquals("日志页", str(saved, "page_class_desc"));
        assertEquals("draterio_insurance", str(saved, "app_key"));
        assertTrue(str(saved, "view_path").contains("Button["));

        // The first dialog is passed in so the wait ignores it and returns only a new one.
        AlertDialog again = pick(target, dialog);
        assertTrue(shadowOf(again).getMessage().toString().endsWith(name + " 日志页"));
    }

    /** Drags the ball over the view's centre, lets go, and waits for the tagging dialog. */
    private AlertDialog pick(View target, AlertDialog previous) {
        // The draggable overlay ball that visual mode shows.
        ImageView ball = ZAVisualManager.getInstnace().getView();
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Integer division before the add: a 101-pixel-wide view at left edge 10 gives x = 10 + 50
        // = 60.
        float x = at[0] + target.getWidth() / 2;
        float y = at[1] + target.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        // A move then an up at the same point and timestamp; the up is where the ball is let go
        // over the target.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Compared by identity with the previous dialog, because the shadow keeps returning the
        // last dialog shown.
        ZaTests.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
