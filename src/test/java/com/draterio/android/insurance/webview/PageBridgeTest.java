/*
 * Checks that calls arriving through the page's script bridge change the native header, right menu
 * and navigation of a WebViewActivity, and that answers go back to the page as script. Each test
 * opens the loopback page in a fresh activity through WebPages and takes the ZAJSInterface
 * registered on its web view. It then calls a bridge method directly, as page script would. page()
 * drains the main looper before any assertion, so UI work the bridge posts has run before views or
 * the shadow web view's last script are read.
 */
package com.draterio.android.insurance.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.minofen.appbasemodule.securety.PackageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** J8: the page drives header, menu and navigation through the DraterioApp bridge. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    /**
     * Only used as the url extra of the opening intent.
     */
    static final String PAGE = "http://127.0.0.1/mobile/list.html";
    WebViewActivity activity;
    ZAWebView webView;
    ZAJSInterface js;

    @Before
    public void setUp() {
        activity = WebPages.open(PAGE);
        webView = activity.findViewById(R.id.webview);
        js = WebPages.bridge(activity);
    }

    /**
     * Bridge calls post their work to the main looper, so idling first is what makes the returned
     * shadow's last loaded or evaluated script current.
     */
    private ShadowWebView page() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView);
    }

    @Test
    public void headerShowsHidesAndTitles() {
        View bar = activity.findViewById(R.id.overlay_space);
        // Before any AppSetH5Header call the header bar is hidden.
        assertEquals(View.GONE, bar.getVisibility());
        js.AppSetH5Header("{\"title\":\"我的保单\",\"type\":\"list\",\"show\":true}");
        page();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("我的保单", ((TextView) activity.findViewById(R.id.za_title_txt)).getText().toString());
        // The "list" type puts exactly one view into the left panel.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.actionbar_left_panel)).getChildCount());
        // show:false hides the bar again, even though this call also clears the title.
        js.AppSetH5Header("{\"title\":\"\",\"type\":\"index\",\"show\":false}");
        page();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void rightMenuItemCallsPageCallback() {
        js.AppSetH5Header("{\"title\":\"t\",\"type\":\"\",\"show\":true}");
        js.setRightWebViewMenu("{\"text\":\"筛选\",\"cbname\":\"onFilter\"}");
        page();
        ViewGroup right = activity.findViewById(R.id.actionbar_right_panel);
        assertEquals(1, right.getChildCount());
        // The click is delivered to pannel_base inside the added item, not to the item root.
        right.getChildAt(0).findViewById(R.id.pannel_base).performClick();
        // The menu's cbname becomes a call with no arguments and is run through evaluation, not
        // loadUrl.
        assertEquals("javascript:onFilter()", page().getLastEvaluatedJavascript());
    }

    @Test
    public void openWebViewStartsPageWithTitle() {
        js.openWebView("详情", "http://127.0.0.1/mobile/detail.html");
        page();
        // openWebView starts the next page with startActivity, with the same action WebPages.open
        // uses and the title as an extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.draterio.android.insurance.webview", next.getAction());
        assertEquals("http://127.0.0.1/mobile/detail.html", next.getStringExtra("url"));
        assertEquals("详情", next.getStringExtra("title"));
    }

    @Test
    public void closeWebviewRunsScriptAndCloses() {
        // The given script is loaded with loadUrl as a javascript: URL, and the activity is
        // finished.
        js.closeWebview("refresh()");
        assertEquals("javascript:refresh()", page().getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mobileBaseInfoAnswersDeviceAndIp() {
        // The answer passes the device id and then the IP, each single-quoted, to the named
        // callback.
        js.getMoblieBaseInfo("onInfo");
        assertEquals("javascript:onInfo('" + PackageUtil.getDeviceID() + "','" + PackageUtil.getSpbillCreateIp() + "')",
                page().getLastLoadedUrl());
    }
}
