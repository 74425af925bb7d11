package com.draterio.android.insurance.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Asks each finished page for its header (AppGetH5Header, answered through AppSetH5Header) and hands
 * the web login and register pages to the native login screen (the register page's login(...) only
 * returns its result to LoginActivity, which opens it itself).
 */
public class ZAWebviewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ZAWebView webView = (ZAWebView) view;
        if (webView.isLoginUrl(url)
                || (webView.isRegisterUrl(url) && !webView.isRegisterUrl(webView.getUrl()))) {
            webView.getZAJSInterface().appLogin("", url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ((ZAWebView) view).tryToGetWebviewTitle();
    }
}
