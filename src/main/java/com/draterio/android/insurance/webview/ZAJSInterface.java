/*
 * Declares the methods a web page may call on the native app, plus getName, which gives the
 * JavaScript object name a subclass is registered under. Every abstract method carries
 * @JavascriptInterface so the WebView exposes it to scripts. Arguments are only strings and one
 * boolean, the plain types the JavaScript bridge hands over. The class keeps no state, and
 * subclasses decide what each call does and which thread handles it.
 */
package com.draterio.android.insurance.webview;

import android.webkit.JavascriptInterface;

/**
 * The object a page reaches as window.DraterioApp; ZAWebView registers it and implements every call.
 */
public abstract class ZAJSInterface {

    /**
     * Not annotated, so pages cannot call it; it only supplies the name used when the object is
     * added to the WebView.
     */
    public String getName() {
        return "DraterioApp";
    }

    /**
     * From API 17 on, only methods with this annotation are visible to JavaScript, so each new
     * bridge method needs it.
     */
    @JavascriptInterface
    public abstract void showAppLocalProgress(boolean state);

    @JavascriptInterface
    public abstract void imageDownloadWithImageUrl(String images);

    @JavascriptInterface
    public abstract void openPDFWithUrl(String title, String url);

    @JavascriptInterface
    public abstract void openWebView(String title, String url);

    @JavascriptInterface
    public abstract void appLogin(String cbname, String route);

    @JavascriptInterface
    public abstract void closeWebview(String cbname);

    @JavascriptInterface
    public abstract void takeUserImage(String callback);

    @JavascriptInterface
    public abstract void userCamera(String callback);

    @JavascriptInterface
    public abstract void userPhotos(String callback);

    @JavascriptInterface
    public abstract void appLogout();

    @JavascriptInterface
    public abstract void AppSetH5Header(String json);

    @JavascriptInterface
    public abstract void setRightWebViewMenu(String json);

    @JavascriptInterface
    public abstract void setLeftWebViewMenu(String json);

    @JavascriptInterface
    public abstract void appLocalShare(String json);

    @JavascriptInterface
    public abstract void login(String mobileCode, String password, String route, String cbname);

    @JavascriptInterface
    public abstract void getMoblieBaseInfo(String cbname);

    @JavascriptInterface
    public abstract void invokePay(String params, String cbname, String payment);
}
