package com.minofen.appbasemodule.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** J23: a slow main-thread message is dumped to a file, also after stop and start. */
@RunWith(RobolectricTestRunner.class)
public class AppPerformanceDetectorTest {
    @Test
    public void dumpsSlowMessageAgainAfterRestart() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "perf");
        AppPerformanceDetector detector = AppPerformanceDetector.instance;
        detector.start(RuntimeEnvironment.getApplication(), dir.getPath());
        assertEquals(1, slowMessageDumps(dir));

        detector.stop();
        detector.start(RuntimeEnvironment.getApplication(), dir.getPath());
        assertEquals(1, slowMessageDumps(dir));
        detector.stop();
    }

    @Test
    public void stopLeavesQueuedMessagesToTheirHandler() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "perf");
        AppPerformanceDetector.instance.start(RuntimeEnvironment.getApplication(), dir.getPath());
        AppPerformanceDetector.instance.stop();
        Handler main = new Handler(Looper.getMainLooper());
        main.sendEmptyMessageDelayed(1, 5000);
        main.sendEmptyMessageDelayed(2, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // no longer wrapped by the detector, so its handler still finds it
        assertTrue(main.hasMessages(2));
        main.removeCallbacksAndMessages(null);
    }

    /** Runs one 500 ms message on the main looper and counts the dumps written, then clears them. */
    private static int slowMessageDumps(File dir) throws Exception {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> { }); // the queue head, which the detector leaves as it is
        main.post(() -> {
            for (int i = 0; i < 50; i++) {
                SystemClock.sleep(10); // the monitor's delays run on the Robolectric clock
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        File[] dumps = dir.listFiles();
        for (File f : dumps) {
            assertTrue(f.length() > 0);
            f.delete();
        }
        return dumps.length;
    }
}
