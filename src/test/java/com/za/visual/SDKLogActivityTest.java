/*
 * Turns logging on, starts the SDK with writable storage, sends a custom point and checks that its
 * mark appears in the current hour's running and statistics log files; then presses the log
 * screen's buttons and checks the intents or toast they produce. tearDown switches logging off and
 * calls LogUtil.destroy so log state does not carry into the next test.
 */
package com.za.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.za.ZaTests;
import com.za.util.LogUtil;
import com.za.zastatistics.R;
import com.za.zastatistics.ZAStatisticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** J36: with logs on, the SDK writes its log files and the log screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class SDKLogActivityTest {

    @After
    public void tearDown() {
        ZaTests.stopHooks();
        ZAStatisticsManager.getInstance().setLogSwitch(false);
        LogUtil.destroy();
    }

    @Test
    public void logFilesAreWrittenAndTheButtonsOpenThem() throws Exception {
        ZAStatisticsManager.getInstance().setLogSwitch(true); // before init, as a caller may
        // The storage grant and mounted state are set after the start, which is why the folders
        // are looked up again below.
        shadowOf(ZaTests.startSdk()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric gives each test its own storage; a device keeps the folders LogUtil found at its start
        LogUtil.LOG_FILE_DIR = LogUtil.getLogFolder(LogUtil.FILE_RESOURCE + "running");
        LogUtil.LOG_STATISTICS_FILE_DIR = LogUtil.getLogFolder(LogUtil.FILE_RESOURCE + "statistics");
        LogUtil.LOG_PER_FILE_DIR = LogUtil.getLogFolder(LogUtil.FILE_RESOURCE + "performance");
        // A unique mark ties the log lines to this run.
        String mark = "log-" + System.nanoTime();
        ZAStatisticsManager.getInstance().setCustomPoint(mark);
        // The mark arriving as a beacon's extra_info is the signal to read the files.
        ZaTests.await("beacons", b -> mark.equals(ZaTests.str(b, "extra_info")));
        // The file name is per hour in local time; at hour 9 it ends in _09.log.
        String name = "log_" + new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + ".log";
        assertTrue(read(new File(LogUtil.LOG_FILE_DIR, name)).contains(mark));
        assertTrue(read(new File(LogUtil.LOG_STATISTICS_FILE_DIR, name)).contains(mark));

        SDKLogActivity activity = Robolectric.buildActivity(SDKLogActivity.class).setup().get();
        activity.findViewById(R.id.btn_sdk_log_statistics).performClick();
        // The statistics button opens the file as text/plain through ACTION_VIEW; its path ends
        // with the statistics folder and the hour's file name.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().endsWith("statistics/" + name));

        activity.findViewById(R.id.btn_sdk_log_per).performClick(); // nothing written there yet
        // A toast is shown instead of an intent when there is no file to open.
        assertEquals("无日志文件", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_sdk_log_output).performClick();
        // The output button asks for content through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static String read(File file) throws Exception {
        // Decodes the whole file as UTF-8 so the marks can be searched as text.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
