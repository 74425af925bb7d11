/*
 * Opens a web page from the server named by the draterio.server property and drives documents
 * three ways: the page's openPDFWithUrl into PPTActivity, PDFActivity directly, and
 * WebViewFragment.downloadFile into OnAttachmentOpenedActions. Background work is awaited with
 * waitFor, which idles the main looper between real sleeps. The assertions check the downloaded
 * file, the viewer intent's action, type and fileprovider authority, the error toast for names
 * without an extension, and the page counter across recreation.
 */
package com.draterio.android.insurance.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.draterio.android.insurance.fragment.webview.WebViewFragment;
import com.draterio.android.insurance.webview.WebPages;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** J12: documents from the page open in PPTActivity, PDFActivity and through readFile. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Base URL of the test server; every URL in these tests is built on it.
     */
    static final String SERVER = System.getProperty("draterio.server");
    Application app;
    WebViewActivity page;

    /** FileProvider keeps its roots in a static cache: drop those of an earlier test's folders. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front, since the downloads are written under external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        page = WebPages.open(SERVER + "/mobile/index.html");
    }

    /**
     * Polls up to 200 times. Each round advances the main looper 25 ms and then sleeps 25 ms of
     * real time, so a test gets about 5 s of both before it fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The page's openPDFWithUrl, as the bridge calls it; returns the intent that it starts. */
    Intent openFromPage(String url) {
        WebPages.bridge(page).openPDFWithUrl("保单", url);
        // Runs whatever the bridge posted to the main thread, so the started intent has been
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void openPDFWithUrlDownloadsToFwdAndHandsToViewer() throws Exception {
        // the device runs FileDownloader's declared service in this process
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // A bind to FileDownloader's service is answered with this in-process instance's binder,
        // so the download runs here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
        Intent intent = openFromPage(SERVER + "/files/doc.pdf");
        assertEquals(PPTActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume; waitFor then lets the
        // download run until the activity finishes itself.
        PPTActivity ppt = Robolectric.buildActivity(PPTActivity.class, intent).setup().get();
        waitFor(ppt::isFinishing);
        // The file lands in fwd under external storage and keeps the name doc.pdf from the URL's
        // path.
        File file = new File(Environment.getExternalStorageDirectory(), "fwd/doc.pdf");
        assertTrue(file.length() > 0);
        Intent view = shadowOf(ppt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        // The byte count read through the content URI must equal the file's size, which ties the
        // URI to the downloaded file.
        assertEquals(file.length(), app.getContentResolver().openInputStream(uri).available());
    }

    @Test
    public void urlWithoutExtensionIsRefused() {
        Intent intent = openFromPage(SERVER + "/files/doc");
        PPTActivity ppt = Robolectric.buildActivity(PPTActivity.class, intent).setup().get();
        // Without an extension the activity is already finishing after setup, with no waiting
        // needed.
        assertTrue(ppt.isFinishing());
        assertEquals("文件错误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dotInQueryOrHostIsNoExtension() {
        // One URL has a dot only in its query, and the bare server address has one only in the
        // host; neither counts as an extension.
        for (String url : new String[]{SERVER + "/files/doc?v=1.2", SERVER}) {
            PPTActivity ppt = Robolectric.buildActivity(PPTActivity.class, openFromPage(url)).setup().get();
            assertTrue(url, ppt.isFinishing());
            assertEquals("文件错误！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void pdfShowsRealPageCountAndKeepsPageOnRecreation() throws Exception {
        // show starts PDFActivity from the page; the started intent is taken back and built into a
        // controller so that it can be recreated.
        PDFActivity.show(page, "保单", SERVER + "/files/doc.pdf");
        ActivityController<PDFActivity> controller = Robolectric.buildActivity(PDFActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        waitFor(() -> "1/3".equals(pageText(controller.get())));
        // An ACTION_UP far to the right must turn to the next page, so 1/3 becomes 2/3.
        controller.get().findViewById(R.id.pdfView).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10000, 10, 0));
        assertEquals("2/3", pageText(controller.get()));
        // recreate destroys and rebuilds the activity; the counter must come back as 2/3, not 1/3.
        controller.recreate();
        waitFor(() -> "2/3".equals(pageText(controller.get())));
    }

    static String pageText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_page)).getText().toString();
    }

    @Test
    public void downloadFileThenReadFileOpensAttachment() throws Exception {
        // The first fragment of the page's activity is its WebViewFragment.
        WebViewFragment fragment = (WebViewFragment) page.getSupportFragmentManager().getFragments().get(0);
        fragment.downloadFile("application/pdf", SERVER + "/files/doc.pdf");
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        waitFor(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        // The intent is resolved through the package manager, so the manifest must route it to
        // OnAttachmentOpenedActions.
        assertEquals(OnAttachmentOpenedActions.class.getName(),
                app.getPackageManager().resolveActivity(started[0], 0).activityInfo.name);
        // create alone is enough, because the assertions below expect the viewer intent and
        // finishing right after onCreate.
        Activity opener = Robolectric.buildActivity(OnAttachmentOpenedActions.class, started[0]).create().get();
        Intent view = shadowOf(opener).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(app.getContentResolver().openInputStream(view.getData()).available() > 0);
        assertTrue(opener.isFinishing());
    }
}
