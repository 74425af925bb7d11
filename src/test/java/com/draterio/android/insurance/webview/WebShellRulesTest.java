/*
 * Checks the rules the web shell follows. These are which URLs count as login or register pages
 * and get sent to native login, asking the page for its header once loading ends, the
 * mixed-content setting, how invokeJsMethod builds script, and the back key in MainActivity. Each
 * test builds its own activity, and the WebViewClient is read from the shadow web view and called
 * directly.
 */
package com.draterio.android.insurance.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import org.robolectric.RuntimeEnvironment;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.GuideActivity;
import com.draterio.android.insurance.activity.LoginActivity;
import com.draterio.android.insurance.activity.MainActivity;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.minofen.appbasemodule.appcore.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The rules the web shell rests on: login/register pages, script quoting, back. */
@RunWith(RobolectricTestRunner.class)
public class WebShellRulesTest {

    @Test
    public void loginAndRegisterPagesGoToNativeLogin() {
        WebViewActivity activity = WebPages.open("http://127.0.0.1/mobile/index.html");
        ZAWebView web = activity.findViewById(R.id.webview);
        // A login path with a query still counts, as does a page named login.htm.
        assertTrue(web.isLoginUrl("http://127.0.0.1/open/login?from=x"));
        assertTrue(web.isLoginUrl("http://127.0.0.1/mobile/login.htm"));
        // The login path appears only inside the query string here, and that does not count.
        assertFalse(web.isLoginUrl("http://127.0.0.1/mobile/index.html?next=/open/login"));
        assertTrue(web.isRegisterUrl("http://127.0.0.1/mobile/register.html"));
        // A string that is not a URL gives false rather than an exception.
        assertFalse(web.isRegisterUrl("not a url"));

        ShadowWebView page = shadowOf(web);
        // Ordinary pages return false, so the web view loads them itself. A login URL returns true
        // and starts LoginActivity for result, which is visible only after the looper idles.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/mobile/a.html"));
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/open/login"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // on the register page itself (opened by LoginActivity) its own steps stay in the page
        WebViewActivity register = WebPages.open("http://127.0.0.1/mobile/register.html");
        ZAWebView regWeb = register.findViewById(R.id.webview);
        // A register URL is not sent away when the shell already shows a register page.
        assertFalse(shadowOf(regWeb).getWebViewClient().shouldOverrideUrlLoading(regWeb, "http://127.0.0.1/mobile/register.html?step=2"));
    }

    @Test
    public void pageFinishedAsksForHeader() {
        ZAWebView web = WebPages.open("http://127.0.0.1/mobile/index.html").findViewById(R.id.webview);
        // onPageFinished is called directly. The shell reacts by loading the header request as a
        // javascript: URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/mobile/index.html");
        assertEquals("javascript:AppGetH5Header()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void securePageLoadsNoPlainHttpParts() {
        ZAWebView web = WebPages.open("http://127.0.0.1/mobile/index.html").findViewById(R.id.webview);
        // Mixed content is never allowed, so an https page cannot pull in http parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void invokeJsMethodQuotesOneArgument() {
        ZAWebView web = WebPages.open("http://127.0.0.1/mobile/index.html").findViewById(R.id.webview);
        // With no argument the call has empty parentheses, and a single argument is wrapped in
        // single quotes.
        web.invokeJsMethod("onMsgClick");
        assertEquals("javascript:onMsgClick()", shadowOf(web).getLastEvaluatedJavascript());
        web.invokeJsMethod("headCb", "aGVsbG8=");
        assertEquals("javascript:headCb('aGVsbG8=')", shadowOf(web).getLastEvaluatedJavascript());
        // An empty method name evaluates nothing, so the last evaluated script is still the
        // previous call.
        web.invokeJsMethod("", "x");
        assertEquals("javascript:headCb('aGVsbG8=')", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void backGoesBackInPageThenToastThenExit() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the guide flag are set first, before MainActivity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.instance.putBoolean(GuideActivity.CACHE_KEY, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView page = shadowOf((ZAWebView) main.findViewById(R.id.webview));
        // Two history entries give the page somewhere to go back to.
        page.pushEntryToHistory("http://127.0.0.1/mobile/index.html");
        page.pushEntryToHistory("http://127.0.0.1/mobile/detail.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press is consumed by going back one step in the page, with no toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page.getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        // After one goBack the shadow history has nothing left, so this press shows the quit toast
        // and does not finish.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.onkeydown_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A further press after the toast finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
