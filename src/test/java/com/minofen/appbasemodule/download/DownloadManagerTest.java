/*
 * Runs real downloads through the DownloadManager singleton against a server whose base address is
 * read from a system property, and checks what the listener hears. The download helper starts a
 * transfer and then alternates between advancing the Robolectric main looper and sleeping. The
 * looper has to be advanced because the tests expect completion on the main thread, which means it
 * is posted there and runs only when the looper is advanced. Success, path and progress are then
 * read from the Listener's fields.
 */
package com.minofen.appbasemodule.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minofen.appbasemodule.appcore.AppCacheMgr;
import com.minofen.appbasemodule.appcore.AppEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J18: downloads from the backend stand-in into the app's download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Null when the property is unset, and then every URL built from it begins with the text
     * "null".
     */
    static final String SERVER = System.getProperty("draterio.server");

    /** What one download reported: progress values, then the result (and on which thread). */
    static class Listener implements DownloadManager.DataDownLoadListener {
        final List<Integer> progress = new ArrayList<>();
        /**
         * Stays null until onDownloadCompleted runs; download uses that null as its keep-waiting
         * condition.
         */
        Boolean success;
        String path;
        boolean onMainThread;

        @Override
        public void notifyProgress(int percent) {
            progress.add(percent);
        }

        @Override
        public void onDownloadCompleted(String url, boolean ok, String filename, Object data) {
            success = ok;
            path = filename;
            // Lets the tests check that completion is delivered on the main looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    static Listener download(String url) throws InterruptedException {
        Listener listener = new Listener();
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).startDownload(url, 0, listener);
        // At most 200 rounds of 25 ms looper time plus 25 ms of real sleep, about 5 s of waiting,
        // before it gives up and returns with success still null.
        for (int i = 0; i < 200 && listener.success == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        return listener;
    }

    @Test
    public void downloadsWithProgressToCacheDir() throws Exception {
        long cacheBefore = AppCacheMgr.instance.getCacheFileSize();
        Listener l = download(SERVER + "/files/doc.pdf");
        assertEquals(Boolean.TRUE, l.success);
        assertTrue(l.onMainThread);
        File file = new File(AppEnv.instance.getApkCacheDir(), "doc.pdf");
        assertEquals(file.getPath(), l.path);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "US-ASCII").startsWith("%PDF"));
        assertEquals(100, (int) l.progress.get(l.progress.size() - 1));
        // The cache size grows by exactly the downloaded file's length, so the new file is counted
        // in the cache.
        assertEquals(cacheBefore + file.length(), AppCacheMgr.instance.getCacheFileSize());
        assertTrue(DownloadManager.getInstance(RuntimeEnvironment.getApplication()).isFileExist(SERVER + "/files/doc.pdf", 1));
    }

    @Test
    public void missingFileReportsFailure() throws Exception {
        Listener l = download(SERVER + "/files/missing.pdf");
        assertEquals(Boolean.FALSE, l.success);
        assertTrue(l.onMainThread);
        // A failed download reports an empty filename rather than null.
        assertEquals("", l.path);
    }
}
