/*
 * Drives the app's activities through Robolectric lifecycles with the SDK started and checks what
 * reaches the server: page events carrying the previous page as ref1, background and return events
 * with a new session, load times measured from a restart, and click events from hooked views.
 * setUp starts the SDK for each test, and tearDown undoes the instrumentation wrappers and the
 * network monitor switch, so one test's hooks do not wrap the next test's activity thread.
 */
package com.za.hook;

import static com.za.ZaTests.await;
import static com.za.ZaTests.event;
import static com.za.ZaTests.session;
import static com.za.ZaTests.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.GuideActivity;
import com.draterio.android.insurance.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.za.ZaTests;
import com.za.visual.SDKLogActivity;
import com.za.zastatistics.ZAStatisticsManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** J29 activity and session tracking, J32 click tracking, on the app's screens with the SDK started. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingTest {
    /**
     * Class name reported for the guide screen, used both as ref1_biz_id and as the UILoad
     * className.
     */
    private static final String GUIDE = "com.draterio.android.insurance.activity.GuideActivity";
    private Application app;

    @After
    public void tearDown() {
        ZaTests.stopHooks();
        ZAStatisticsManager.getInstance().setNetMonitorSwitch(false);
    }

    @Before
    public void setUp() {
        app = ZaTests.startSdk();
    }

    @Test
    public void pagesCarryRefIdsLoadTimesAreUploadedAndBackgroundAndBackSendEvents2And3() {
        // Switched on for the perf awaits below; tearDown switches it off again.
        ZAStatisticsManager.getInstance().setNetMonitorSwitch(true);
        // Lower bound for logtime, so a load entry left from an earlier test cannot satisfy the
        // perf check.
        long t0 = System.currentTimeMillis();
        String session = session();
        Robolectric.buildActivity(GuideActivity.class).setup();
        ActivityController<SDKLogActivity> log = Robolectric.buildActivity(SDKLogActivity.class).setup();
        // The page id for the log screen is the app's package name joined to the activity's full
        // class name.
        String logPage = "com.draterio.android.insurance.com.za.visual.SDKLogActivity";
        JsonObject page = await("beacons", b -> event(session, 0).test(b) && logPage.equals(str(b, "page_biz_id")));
        // The guide, set up just before, is the log screen's referring page.
        assertEquals(GUIDE, str(page, "ref1_biz_id"));

        // With the process reported as cached, stopping the only visible activity is followed by
        // event 2 in the same session.
        setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        log.pause().stop();
        await("beacons", event(session, 2));
        await("perf", p -> { // the guide's load time went up with the flush on going to background
            for (JsonElement e : p.has("UILoad") ? p.getAsJsonArray("UILoad") : new JsonArray()) {
                JsonObject load = e.getAsJsonObject();
                // Only a guide entry logged after t0 with a non-negative appear time matches;
                // entries for other screens or earlier runs are skipped.
                if (GUIDE.equals(str(load, "className")) && load.get("logtime").getAsLong() >= t0
                        && load.get("appear").getAsFloat() >= 0) return true;
            }
            return false;
        });

        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Restarting while in the foreground yields a new session id, and event 3 is sent under
        // that new id.
        log.restart();
        assertNotEquals(session, session());
        await("beacons", event(session(), 3));
    }

    @Test
    public void aScreenShownAgainReportsItsTimeFromItsRestartNotFromTheNextScreensCreate() throws Exception {
        ZAStatisticsManager.getInstance().setNetMonitorSwitch(true);
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        ActivityController<SDKLogActivity> log = Robolectric.buildActivity(SDKLogActivity.class).setup();
        // The guide stops while the log screen is on top; the one-second sleep makes any time
        // counted from before it, such as from the log screen's create, exceed 1000 ms.
        guide.pause().stop();
        Thread.sleep(1000);
        // Marks the guide's return; only guide entries logged after it are examined.
        long back = System.currentTimeMillis();
        log.pause();
        guide.restart().resume();
        setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        guide.pause().stop();
        await("perf", p -> {
            for (JsonElement e : p.has("UILoad") ? p.getAsJsonArray("UILoad") : new JsonArray()) {
                JsonObject load = e.getAsJsonObject();
                if (GUIDE.equals(str(load, "className")) && load.get("logtime").getAsLong() >= back) {
                    // The first guide entry after back decides the outcome: appear must be under
                    // 1000 ms, which holds only if timing began at the restart rather than before
                    // the sleep.
                    return load.get("appear").getAsFloat() < 1000;
                }
            }
            return false;
        });
    }

    @Test
    public void tappingAHookedViewSendsEvent99AndStillRunsItsListener() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The click goes through the SDK's hook; event 99 carries a view path starting with the
        // guide class and naming a TextView, and the app's own listener still starts MainActivity.
        guide.findViewById(R.id.tv_start).performClick();
        String info = str(await("beacons", event(session(), 99)), "extra_info");
        assertTrue(info, info.startsWith("view_path:" + GUIDE + "_") && info.contains("TextView["));
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClickOnAViewTaggedWithAnObjectIsStillSent() {
        View start = Robolectric.buildActivity(GuideActivity.class).setup().get().findViewById(R.id.tv_start);
        // Event 99 is expected even when the view's tag is an arbitrary object rather than null or
        // a string.
        start.setTag(new Object()); // a view holder, say
        start.performClick();
        await("beacons", event(session(), 99));
    }

    private void setImportance(int importance) {
        // Reports this process alone, at the given importance, so anything reading the running
        // processes sees only this app in that state.
        RunningAppProcessInfo me = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        me.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(me));
    }
}
