package com.za.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.za.ZaStub;
import com.za.util.LogUtil;
import com.za.zastatistics.R;
import com.za.zastatistics.ZAStatisticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        ZAStatisticsManager.getInstance().setLogSwitch(false);
    }

    @Test
    public void logFilesAreWrittenAndTheButtonsOpenThem() throws Exception {
        shadowOf(ZaStub.startSdk()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZAStatisticsManager.getInstance().setLogSwitch(true);
        String mark = "log-" + System.nanoTime();
        ZAStatisticsManager.getInstance().setCustomPoint(mark);
        ZaStub.await("beacons", b -> mark.equals(ZaStub.str(b, "extra_info")));
        String name = "log_" + new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + ".log";
        assertTrue(read(new File(LogUtil.LOG_FILE_DIR, name)).contains(mark));
        assertTrue(read(new File(LogUtil.LOG_STATISTICS_FILE_DIR, name)).contains(mark));

        SDKLogActivity activity = Robolectric.buildActivity(SDKLogActivity.class).setup().get();
        activity.findViewById(R.id.btn_sdk_log_statistics).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().endsWith("statistics/" + name));

        activity.findViewById(R.id.btn_sdk_log_per).performClick(); // nothing written there yet
        assertEquals("无日志文件", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_sdk_log_output).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
