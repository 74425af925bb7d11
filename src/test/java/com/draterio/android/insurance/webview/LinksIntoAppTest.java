package com.draterio.android.insurance.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.GuideActivity;
import com.draterio.android.insurance.activity.MainActivity;
import com.draterio.android.insurance.activity.SchemeUrlActivity;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.minofen.appbasemodule.appcore.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/** J4: a scheme link, a push message and the webview action open pages in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class LinksIntoAppTest {
    static final String PAGE = "http://127.0.0.1/mobile/news.html?id=7";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.instance.putBoolean(GuideActivity.CACHE_KEY, true);
    }

    /** Starts MainActivity with the given intent and returns the webview screen it opens. */
    private Intent mainOpens(Intent toMain) {
        // The link or push handler must hand its intent to MainActivity.
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(app).getNextStartedActivity();
        // Other started intents are skipped until the one with the webview action.
        while (web != null && !"com.draterio.android.insurance.webview".equals(web.getAction()))
            web = shadowOf(app).getNextStartedActivity();
        assertNotNull(web);
        // The webview action must resolve through the manifest to WebViewActivity.
        assertEquals(WebViewActivity.class.getName(),
                app.getPackageManager().resolveActivity(web, 0).activityInfo.name);
        return web;
    }

    private ZAWebView pageOf(Intent web) {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void schemeLinkOpensPageAndClosesLinkScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("draterioinsurance://open?url=" + Uri.encode(PAGE)));
        assertEquals(SchemeUrlActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SchemeUrlActivity scheme = Robolectric.buildActivity(SchemeUrlActivity.class, link).setup().get();
        Intent web = mainOpens(shadowOf(scheme).getNextStartedActivity());
        // The link screen finishes once it has forwarded to MainActivity.
        assertTrue(scheme.isFinishing());
        assertEquals(PAGE, shadowOf(pageOf(web)).getLastLoadedUrl());
    }

    @Test
    public void openedPushMessageOpensItsUrl() throws Exception {
        // Sends the broadcast the push library sends when a notification is opened, with msgUrl
        // inside the JSON extra.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("msgUrl", PAGE).toString()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = mainOpens(shadowOf(app).getNextStartedActivity());
        assertEquals(PAGE, shadowOf(pageOf(web)).getLastLoadedUrl());
    }

    @Test
    public void titleGivesBarAndBackButton() {
        Intent web = new Intent("com.draterio.android.insurance.webview").putExtra("url", PAGE);
        WebViewActivity bare = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // Without a title extra the title bar's overlay space stays hidden.
        assertEquals(View.GONE, bare.findViewById(R.id.overlay_space).getVisibility());

        WebViewActivity titled = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(web).putExtra("title", "条款")).setup().get();
        assertEquals(View.VISIBLE, titled.findViewById(R.id.overlay_space).getVisibility());
        ViewGroup left = titled.findViewById(R.id.actionbar_left_panel);
        // A titled page gets one left action, whose click finishes the page.
        assertEquals(1, left.getChildCount());
        left.getChildAt(0).findViewById(R.id.pannel_base).performClick();
        assertTrue(titled.isFinishing());
    }
}
