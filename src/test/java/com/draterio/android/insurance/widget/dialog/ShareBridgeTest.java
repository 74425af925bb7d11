/*
 * Checks that appLocalShare opens a WXShareDialog listing four share targets in a fixed order.
 * Choosing the QQ target ends with the page's cbname being evaluated with '0' and the dialog
 * closed. With WeChat absent, its target answers '-1' at once. Native graphics mode lets thumbUrl
 * write a real PNG for the thumbnail.
 */
package com.draterio.android.insurance.widget.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.webview.WebViewActivity;
import com.draterio.android.insurance.webview.WebPages;
import com.draterio.android.insurance.webview.ZAJSInterface;
import com.draterio.android.insurance.webview.ZAWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** J13: appLocalShare shows the four targets; the QQ share's answer reaches the page's cbname. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareBridgeTest {

    /** A small PNG thumbnail on disk, as a file:// URL Fresco can load. */
    public static String thumbUrl(Application app) throws Exception {
        // Every call writes to the same cache file, replacing any earlier thumbnail.
        File file = new File(app.getCacheDir(), "thumb.png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 300 by 200 ARGB bitmap, written as PNG; the quality value 100 does not change
        // PNG output.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return "file://" + file.getAbsolutePath();
    }

    @Test
    public void shareDialogListsTargetsAndQQAnswerReachesPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering a package under QQ's name makes QQ count as installed. No WeChat package is
        // registered.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        WebViewActivity activity = WebPages.open("http://127.0.0.1/mobile/p.html");
        ZAWebView webView = activity.findViewById(R.id.webview);
        ZAJSInterface js = WebPages.bridge(activity);

        js.appLocalShare("{\"title\":\"意外险\",\"desc\":\"保障说明\",\"webUrl\":\"http://127.0.0.1/mobile/p.html\","
                + "\"thumbUrl\":\"" + thumbUrl(app) + "\",\"cbname\":\"onShared\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WXShareDialog);
        // The target list is the first child of the dialog's content view.
        RecyclerView list = (RecyclerView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Expected labels in order: WeChat friends, Moments, QQ friends, QQ Zone.
        String[] names = {"微信好友", "朋友圈", "QQ好友", "QQ空间"};
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt)).getText().toString());
        }

        // Index 2 is the QQ friends target, per the order above.
        list.getChildAt(2).performClick();
        // The QQ answer comes back asynchronously, so this polls up to 300 times at 10 ms, about
        // three seconds, idling the main looper each time.
        for (int i = 0; i < 300 && !"javascript:onShared('0')".equals(shadowOf(webView).getLastEvaluatedJavascript()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("javascript:onShared('0')", shadowOf(webView).getLastEvaluatedJavascript());
        // The dialog is dismissed once the share answer is in.
        assertFalse(dialog.isShowing());

        // WeChat is not installed: its target answers the page at once with an error
        js.appLocalShare("{\"title\":\"t\",\"webUrl\":\"http://127.0.0.1/\",\"cbname\":\"onWx\"}");
        // Idling shows the new dialog, so getLatestDialog below returns it.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0).performClick();
        // No polling is needed here, because the missing-WeChat answer is evaluated during the
        // click itself.
        assertEquals("javascript:onWx('-1')", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
