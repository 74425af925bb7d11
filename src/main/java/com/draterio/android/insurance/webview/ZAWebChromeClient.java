/*
 * Forwards each page-load progress value, 0 to 100, from the WebView to
 * ZAWebView.updateLoadingProgress.
 */
package com.draterio.android.insurance.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the page's loading progress to the ZAWebView's loading bar.
 */
public class ZAWebChromeClient extends WebChromeClient {
    private final ZAWebView webView;

    public ZAWebChromeClient(Context context, ZAWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The base call runs first; the value then goes to the ZAWebView given at construction,
        // not to the view argument.
        super.onProgressChanged(view, newProgress);
        webView.updateLoadingProgress(newProgress);
    }
}
