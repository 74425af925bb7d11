package com.draterio.android.insurance.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.CookieManager;

import androidx.test.core.app.ApplicationProvider;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.LoginActivity;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.draterio.android.insurance.appbase.AppBaseApplication;
import com.draterio.android.insurance.appbase.AppConstant;
import com.draterio.android.insurance.appbase.AppManager;
import com.draterio.android.insurance.datacontrol.IAppDataControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;

/** J9: appLogin and appLogout from a page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionBridgeTest {
    WebViewActivity activity;
    ZAWebView webView;
    ZAJSInterface js;
    String page;

    @Before
    public void setUp() {
        AppBaseApplication.initAppData(ApplicationProvider.getApplicationContext());
        page = AppConstant.getServer() + "/mobile/policy.html";
        activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent("com.draterio.android.insurance.webview").putExtra("url", page)).setup().get();
        webView = activity.findViewById(R.id.webview);
        js = (ZAJSInterface) shadowOf(webView).getJavascriptInterface("DraterioApp");
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(AppConstant.getServer() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until the condition holds (server calls answer on other threads). */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The page asks for a login; the user logs in on LoginActivity; returns the token. */
    private String login(String route) throws Exception {
        js.appLogin("onLogin", route);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult forLogin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        final int[] err = {-1};
        AppManager.getAppDataControl().userLogin("13800138000", "abc123456", "", new IAppDataControl.DataControlCallback() {
            @Override
            public void dataControlCallback(int errNo, String errInfo, Object returnObj, Object exObject) {
                err[0] = errNo;
            }
        });
        await(() -> err[0] == 0);
        shadowOf(activity).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        return AppManager.getAppDataControl().getUserProfile().getToken();
    }

    @Test
    public void appLoginAnswersPageAndSetsPushAndAnalytics() throws Exception {
        String token = login("/order");
        assertEquals("javascript:onLogin('" + token + "','/order')", shadowOf(webView).getLastLoadedUrl());
        assertEquals("alias_13800138000", JPushInterface.getAlias());
        assertEquals(Collections.singleton("tag_user"), JPushInterface.getTags());
        assertNotNull(CookieManager.getInstance().getCookie(page));
        await(() -> get("/stub/beacons").contains("13800138000"));
    }

    @Test
    public void appLogoutEndsSessionCookiesAndPushTags() throws Exception {
        String token = login("");
        js.appLogout();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> get("/check/token?token=" + token).contains("1000401"));
        assertFalse(AppManager.getAppDataControl().isUserLogined());
        assertNull(CookieManager.getInstance().getCookie(page));
        assertNull(JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().isEmpty());
    }
}
