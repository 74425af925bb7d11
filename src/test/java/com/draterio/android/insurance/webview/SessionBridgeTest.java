/*
 * Drives login and logout started from a page against the server at AppConstant.getServer(), and
 * checks the home header on MainActivity. In login(), the page calls appLogin and the activity
 * starts LoginActivity for result. The test does not run that screen: it logs in through the data
 * control and then hands RESULT_OK back to the activity. The checks then cover the page callback,
 * push alias and tags, cookies and server-side records. Server answers arrive on other threads, so
 * await() polls while idling the main looper. Session state in AppManager, CookieManager and
 * JPushInterface is what the assertions read.
 */
package com.draterio.android.insurance.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.GuideActivity;
import com.draterio.android.insurance.activity.LoginActivity;
import com.draterio.android.insurance.activity.MainActivity;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.draterio.android.insurance.appbase.AppBaseApplication;
import com.draterio.android.insurance.appbase.AppConstant;
import com.draterio.android.insurance.appbase.AppManager;
import com.draterio.android.insurance.datacontrol.IAppDataControl;
import com.minofen.appbasemodule.appcore.AppConfig;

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

/** J9: appLogin and appLogout from a page, against the backend stand-in; J8's home header data. */
@RunWith(RobolectricTestRunner.class)
public class SessionBridgeTest {
    WebViewActivity activity;
    ZAWebView webView;
    ZAJSInterface js;
    String page;

    @Before
    public void setUp() {
        // Runs before the server address is read and before any activity is built.
        AppBaseApplication.initAppData(RuntimeEnvironment.getApplication());
        page = AppConstant.getServer() + "/mobile/policy.html";
        activity = WebPages.open(page);
        webView = activity.findViewById(R.id.webview);
        js = WebPages.bridge(activity);
    }

    private void userLogin() throws Exception {
        // A one-element array lets the anonymous callback store its result. -1 means no answer
        // yet, so an errNo of -1 would read as no answer and fail the await.
        final int[] err = {-1};
        AppManager.getAppDataControl().userLogin("13800138000", "abc123456", "", new IAppDataControl.DataControlCallback() {
            @Override
            public void dataControlCallback(int errNo, String errInfo, Object returnObj, Object exObject) {
                err[0] = errNo;
            }
        });
        // The login answer comes on another thread, so the test waits for it and then requires
        // errNo 0.
        await(() -> err[0] != -1);
        assertEquals(0, err[0]);
    }

    /**
     * "\\A" matches only at the start of input, so next() returns the whole body as one token. An
     * empty body makes next() throw.
     */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL(AppConstant.getServer() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until the condition holds (server calls answer on other threads). */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 100 rounds of 50 ms, about five seconds. Each round idles the main looper so
        // callbacks posted from worker threads can run.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check, so a condition that never held fails here instead of passing silently.
        assertTrue(done.call());
    }

    /** The page asks for a login; the user logs in on LoginActivity; returns the token. */
    private String login(String route) throws Exception {
        // The route is passed back to the page callback as its second argument.
        js.appLogin("onLogin", route);
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge must have started LoginActivity for result. Its intent is reused when the
        // result is handed back.
        ShadowActivity.IntentForResult forLogin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        userLogin();
        // The result carries no data; RESULT_OK alone lets the activity finish the page's login
        // request.
        shadowOf(activity).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        // Read after the result is delivered, so it is the token the callback was given.
        return AppManager.getAppDataControl().getUserProfile().getToken();
    }

    @Test
    public void appLoginAnswersPageAndSetsPushAndAnalytics() throws Exception {
        String token = login("/order");
        // The callback is loaded as a URL with the token and the route, each single-quoted.
        assertEquals("javascript:onLogin('" + token + "','/order')", shadowOf(webView).getLastLoadedUrl());
        assertEquals("alias_13800138000", JPushInterface.getAlias());
        assertEquals(Collections.singleton("tag_user"), JPushInterface.getTags());
        // Some cookie must now be set for the page's own URL.
        assertNotNull(CookieManager.getInstance().getCookie(page));
        // The analytics record reaches the server asynchronously. The server's stub endpoint is
        // polled until it names the phone number.
        await(() -> get("/stub/beacons").contains("13800138000"));
    }

    @Test
    public void appLogoutEndsSessionCookiesAndPushTags() throws Exception {
        // An empty route still completes the login flow.
        String token = login("");
        js.appLogout();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout reaches the server asynchronously. The token check is polled until it reports
        // code 1000401 for the old token.
        await(() -> get("/check/token?token=" + token).contains("1000401"));
        assertFalse(AppManager.getAppDataControl().isUserLogined());
        assertNull(CookieManager.getInstance().getCookie(page));
        assertNull(JPushInterface.getAlias());
        assertTrue(JPushInterface.getTags().isEmpty());
    }

    @Test
    public void homeHeaderShowsUnreadBadgeAndTotalMoney() throws Exception {
        // Permissions are granted and the guide flag is set before MainActivity is built, as in
        // the back-key test; the test then reads the home web view from it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.instance.putBoolean(GuideActivity.CACHE_KEY, true);
        // Logged in before the header calls, since both fields below are filled from server
        // answers.
        userLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ZAWebView home = main.findViewById(R.id.webview);
        ZAJSInterface homeJs = WebPages.bridge(main);
        TextView badge = main.findViewById(R.id.home_txt_msgNum);
        TextView money = main.findViewById(R.id.home_left_txt);

        // Type "index" fills the unread badge; the value 3 comes from the server, so it is
        // awaited.
        homeJs.AppSetH5Header("{\"title\":\"多荟保\",\"type\":\"index\",\"show\":false}");
        await(() -> "3".equals(badge.getText().toString()));
        // Tapping the message area calls the page's onMsgClick through evaluation.
        main.findViewById(R.id.rl_msg).performClick();
        assertEquals("javascript:onMsgClick()", shadowOf(home).getLastEvaluatedJavascript());

        // An empty type switches to the total-money panel and hides the message area, and the
        // title goes to home_title_txt even though show is false.
        homeJs.AppSetH5Header("{\"title\":\"我的\",\"type\":\"\",\"show\":false}");
        // The amount arrives from the server and is shown with two decimals.
        await(() -> "9999.00".equals(money.getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_totalMoney).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_msg).getVisibility());
        assertEquals("我的", ((TextView) main.findViewById(R.id.home_title_txt)).getText().toString());
        main.findViewById(R.id.ll_totalMoney).performClick();
        assertEquals("javascript:onFortuneClick()", shadowOf(home).getLastEvaluatedJavascript());
    }
}
