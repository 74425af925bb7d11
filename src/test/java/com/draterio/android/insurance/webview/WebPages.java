package com.draterio.android.insurance.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.webview.WebViewActivity;

import org.robolectric.Robolectric;

/** A page in the web shell, opened as the app opens one, and the DraterioApp bridge its script calls. */
public final class WebPages {
    public static WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent("com.draterio.android.insurance.webview").putExtra("url", url)).setup().get();
    }

    public static ZAJSInterface bridge(Activity page) {
        return (ZAJSInterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("DraterioApp");
    }
}
