/*
 * Tests the photo flows of the page's JS bridge on a WebViewActivity opened at the server's index
 * page: a picked or camera picture passes through ImageSelectActivity and reaches the page as a
 * Base64 javascript callback, card images reach it as an array, a refused permission shows a
 * message, and Base64 or downloaded images are saved to the gallery. Native graphics mode makes
 * Bitmap compress and decode produce real pixels, so sizes can be asserted. select plays both the
 * user and the camera or gallery app, and pageGot decodes what the page's callback received.
 * Gallery saves are checked through the last media scanner broadcast.
 */
package com.draterio.android.insurance.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.draterio.android.insurance.webview.WebPages;
import com.draterio.android.insurance.webview.ZAJSInterface;
import com.draterio.android.insurance.webview.ZAWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/** J10 photos to the page and J11 images saved to the gallery, through the DraterioApp bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {
    /**
     * Base URL of the server, read from the system property draterio.server.
     */
    static final String SERVER = System.getProperty("draterio.server");
    Application app;
    WebViewActivity page;
    WebView webView;
    ZAJSInterface js;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test opens the index page anew and takes its webview and bridge from it.
        page = WebPages.open(SERVER + "/mobile/index.html");
        webView = page.findViewById(R.id.webview);
        js = WebPages.bridge(page);
    }

    /**
     * A blank ARGB_8888 bitmap compressed to PNG; only its width and height matter to the tests,
     * and PNG ignores the quality argument.
     */
    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the image select activity the page asked for; answer writes or hands the picture. */
    Intent select(IntentForResult request, boolean camera, int width, int height) throws Exception {
        // ImageSelectActivity runs with the exact intent the page started.
        Activity select = Robolectric.buildActivity(ImageSelectActivity.class, request.intent).setup().get();
        if (camera) {
            // For the camera path the first item of the source dialog is chosen, which the action
            // check below confirms leads to image capture.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        // The intent the select screen started, to camera or gallery, is only peeked, so it stays
        // on the started list.
        IntentForResult asked = shadowOf(select).peekNextStartedActivityForResult();
        Intent answer = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // As a camera app would, the picture is written to the EXTRA_OUTPUT uri the capture
            // intent named, and the answer intent stays empty.
            try (OutputStream out = app.getContentResolver().openOutputStream(
                    (Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(png(width, height));
            }
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            // For the gallery path the picture goes to a cache file whose file uri becomes the
            // answer's data.
            File picked = new File(app.getCacheDir(), "picked.png");
            try (OutputStream out = new FileOutputStream(picked)) {
                out.write(png(width, height));
            }
            answer.setData(Uri.fromFile(picked));
        }
        // Delivers the picture; the select screen must then finish with RESULT_OK, and its result
        // intent is what the page receives.
        shadowOf(select).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, answer);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        return shadowOf(select).getResultIntent();
    }

    /** The picture the page's callback got, decoded from its Base64 argument. */
    Bitmap pageGot(String callback) {
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:" + callback + "('"));
        // Strips "javascript:" (11 characters), the callback name and "('" from the front and "')"
        // from the end: "javascript:onPhoto('QUJD')" gives substring(20, length - 2) = "QUJD".
        byte[] bytes = Base64.decode(script.substring(callback.length() + 13, script.length() - 2), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void userPhotosSendsPickedImageToPage() throws Exception {
        // Storage permissions are granted up front, so the bridge goes straight to the select
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        js.userPhotos("onPhoto");
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult request = shadowOf(page).peekNextStartedActivityForResult();
        assertEquals("com.draterio.android.insurance.imageselect.gallery", request.intent.getAction());
        // The gallery action without crop keeps the picked size, so 200 by 100 comes back
        // unchanged.
        assertFalse(request.intent.getBooleanExtra("crop", true));
        shadowOf(page).callOnActivityResult(request.requestCode, Activity.RESULT_OK, select(request, false, 200, 100));
        Bitmap got = pageGot("onPhoto");
        assertEquals(200, got.getWidth());
        assertEquals(100, got.getHeight());
    }

    @Test
    public void headCbTakesCameraPictureCroppedToSquare() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        js.takeUserImage("headCb");
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult request = shadowOf(page).peekNextStartedActivityForResult();
        assertEquals("com.draterio.android.insurance.imageselect.all", request.intent.getAction());
        // takeUserImage asks for any source with cropping, and a 640 by 480 camera picture reaches
        // the page as 300 by 300.
        assertTrue(request.intent.getBooleanExtra("crop", false));
        shadowOf(page).callOnActivityResult(request.requestCode, Activity.RESULT_OK, select(request, true, 640, 480));
        Bitmap got = pageGot("headCb");
        assertEquals(300, got.getWidth());
        assertEquals(300, got.getHeight());
    }

    @Test
    public void cardImagesReachPageAsArray() {
        ((ZAWebView) webView).setCardImageResult("onCard", new String[]{"front", "back"});
        assertEquals("javascript:onCard([\"front\",\"back\"])", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refusedPermissionShowsMessage() {
        // Nothing is granted here, so the bridge requests permissions; every entry is then denied.
        js.userPhotos("onPhoto");
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.getPermission_fail), ShadowToast.getTextOfLatestToast());
    }

    /** The file of the newest media scan the app asked for. */
    File scanned() {
        // The newest broadcast must be a media scan request, whose data uri names the saved file.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, last.getAction());
        return new File(last.getData().getPath());
    }

    @Test
    public void base64ImageIsSavedToGallery() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 40 by 30 PNG as a data uri is saved within the looper's idle, so no polling is needed
        // before the toast and width checks.
        js.imageDownloadWithImageUrl("data:image/png;base64," + Base64.encodeToString(png(40, 30), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存到手机相册", ShadowToast.getTextOfLatestToast());
        assertEquals(40, BitmapFactory.decodeFile(scanned().getPath()).getWidth());
    }

    @Test
    public void urlImageIsDownloadedToGalleryAndFailureIsShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        js.imageDownloadWithImageUrl(SERVER + "/files/image.png");
        // A URL is downloaded asynchronously, so the success toast is polled; the saved file keeps
        // the URL's last path segment as its name.
        DocumentsTest.waitFor(() -> "已保存到手机相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("image.png", scanned().getName());
        assertEquals(64, BitmapFactory.decodeFile(scanned().getPath()).getWidth());
        // A missing file must end with the failure toast.
        js.imageDownloadWithImageUrl(SERVER + "/files/missing.png");
        DocumentsTest.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
