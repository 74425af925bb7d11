/*
 * Launches MainActivity through the package's launch intent, as the launcher does, and checks
 * start-up: the three-permission request, the countdown leading to the home page with session
 * cookies, closing when permissions are refused, the first-run guide, and the update dialog that
 * downloads an APK and starts an install intent. Tests that skip the guide set
 * GuideActivity.CACHE_KEY first. The version the server reports is set with stub and reset after
 * every test. Asynchronous work advances by sleeping and idling the main looper in settle and
 * waitFor.
 */
package com.draterio.android.insurance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.appbase.AppConstant;
import com.draterio.android.insurance.appbase.AppManager;
import com.draterio.android.insurance.fragment.SplashFragment;
import com.draterio.android.insurance.webview.ZAWebView;
import com.minofen.appbasemodule.appcore.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** J1 launch and home, J2 first-run guide, J3 update check: the app as its launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resetting the reported version to 1.0.0, code 1, keeps later tests from being offered an
     * update.
     */
    @After
    public void resetVersion() throws Exception {
        stub("/stub/version?name=1.0.0&code=1");
    }

    @Test
    public void launchAsksPermissionsCountsDownAndLoadsHomeWithSessionCookies() throws Exception {
        AppConfig.instance.putBoolean(GuideActivity.CACHE_KEY, true);
        // An array lets the callback lambda record the outcome; it is set true only when errNo is
        // 0.
        final boolean[] loggedIn = new boolean[1];
        // Logging in before launch gives the home page a token to put into the cookies.
        AppManager.getAppDataControl().userLogin("zhangsan", "123456", "", (errNo, errInfo, r, ex) -> loggedIn[0] = errNo == 0);
        waitFor(loggedIn);
        String token = AppManager.getAppDataControl().getUserProfile().getToken();

        MainActivity main = launch();
        allow(main, true);
        View countdown = main.findViewById(R.id.bt_countdown);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Advances the clock 4.1 seconds past the countdown, after which no SplashFragment may
        // remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof SplashFragment);
        }
        ZAWebView web = (ZAWebView) main.findViewById(R.id.webview);
        assertEquals(AppConstant.getHomeUrl(), shadowOf(web).getLastLoadedUrl());
        // Cookies are read for the home URL's authority, where the session cookies must have been
        // set.
        String cookies = CookieManager.getInstance().getCookie(android.net.Uri.parse(AppConstant.getHomeUrl()).getAuthority());
        assertTrue(cookies, cookies.contains("http_usertoken=" + token));
        assertTrue(cookies, cookies.contains("http_ostype=android") && cookies.contains("http_appVersion=1.0.0"));
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        AppConfig.instance.putBoolean(GuideActivity.CACHE_KEY, true);
        MainActivity main = launch();
        // Refusing all three permissions must end the activity.
        allow(main, false);
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageStartsTheApp() {
        // Without CACHE_KEY the launch finishes at once and starts GuideActivity instead.
        MainActivity first = launch();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        View start = guide.findViewById(R.id.tv_start);
        assertEquals(View.GONE, start.getVisibility());
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After the guide, the launch carries on and asks for permissions, which Robolectric
        // records as a started activity with this action.
        assertFalse(launch().isFinishing());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        AppConfig.instance.putBoolean(GuideActivity.CACHE_KEY, true);
        // A reported version equal to the app's own must bring no dialog.
        stub("/stub/version?name=1.0.0&code=1");
        allow(launch(), true);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A newer reported name brings the update dialog.
        stub("/stub/version?name=1.2.0");
        launch(); // the permissions are held now: no question
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Accepting starts the download; up to 100 settle rounds, about 20 seconds, are given for
        // an ACTION_VIEW intent to appear.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            settle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) install = started;
        }
        assertNotNull(install);
        // The install intent must carry the APK MIME type and a content uri from the app's
        // fileprovider, backed by a non-empty app.apk in the APK cache directory.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/app.apk"));
        assertTrue(new java.io.File(com.minofen.appbasemodule.appcore.AppEnv.instance.getApkCacheDir(), "app.apk").length() > 0);
    }

    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The user answers the permission request that the launch made. */
    private static void allow(MainActivity main, boolean granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Exactly three permissions are expected; results start all 0, which is
        // PERMISSION_GRANTED, so only the refusal case fills them.
        assertEquals(3, asked.requestedPermissions.length);
        int[] results = new int[3];
        if (granted) {
            // Granting on the application shadow also makes later permission checks pass.
            shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ten rounds of 20 ms sleep and a looper idle, about 200 ms.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Up to 250 rounds of 20 ms, about 5 seconds, before the flag must be set.
     */
    private static void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 250 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
    }

    /**
     * Opening the URL and reading one byte makes the request reach the server; the body is
     * ignored.
     */
    private static void stub(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("draterio.server") + path).openStream()) {
            in.read();
        }
    }
}
