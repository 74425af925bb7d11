/*
 * A WebView subclass that sets up its own settings, a progress bar, session cookies and a two-way
 * bridge between page scripts and native code. Page scripts call methods on zajsInterface. Each
 * method parses or wraps its arguments, then posts to mHandler so that the registered jsCallback
 * receives the call on the thread that built the view. Native code answers by building
 * "javascript:" strings from callback names and values and sending them through loadUrl or
 * evaluateJavascript. Every load goes through the overridden loadUrl, which may first write token
 * and device cookies for the target authority. When jsCallback is null, bridge calls are dropped.
 */
package com.draterio.android.insurance.webview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.activity.MainActivity;
import com.draterio.android.insurance.appbase.AppManager;
import com.draterio.android.insurance.jsonbean.UserProfile;
import com.draterio.android.insurance.util.StringUtils;
import com.minofen.appbasemodule.net.ZANameValuePair;
import com.minofen.appbasemodule.securety.PackageUtil;
import com.minofen.appbasemodule.ui.widget.HorizontalProgressBarWithNumber;
import com.minofen.appbasemodule.utils.GsonUtil;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.webview.LocalShareData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZAWebView extends WebView {
    /**
     * Tag for the debug logs written through ZALog in this class.
     */
    public static  final  String TAG = "webview";

    /**
     * Gson fills this from the JSON that the page passes to setRightWebViewMenu or
     * setLeftWebViewMenu. Fields are matched by name, and keys that are missing keep their Java
     * defaults (null or false).
     */
    public static class MenuItemData{
        public String text;
        public String cbname;
        public boolean show;
        public String image;
        public LocalShareData shareData;
        public String color;
    }

    /**
     * invokeDataResultJavaScriptMethod wraps each field in single quotes and passes them as the
     * two string arguments of app2js_onDataResult.
     */
    public static class JsDataResult{
        public String type;
        public String jsonData;
    }

    /**
     * setImageUploadResult serializes this with Gson, and the JSON text becomes
     * JsDataResult.jsonData.
     */
    public static class ImageUploadResult{
        public String local;
        public String url;
    }

    /**
     * The bridge's appLogin and login set only callbackName and route. token is never set in this
     * class, so invokeJsByLogin sends whatever is there, and a null token reaches the page as the
     * text 'null'.
     */
    public static class LoginToJsResult{
        public String token;
        public String callbackName;
        public String route;
    }

    /**
     * The bridge's invokePay sets only callbackName. invokeJsByPay sends errCode back, and
     * resultMap is not read anywhere in this class.
     */
    public static class invokePayResult {
        public String errCode;
        public String callbackName;
        public Map<String,String> resultMap;
    }

    /**
     * The bridge's getMoblieBaseInfo sets only callbackName. GetJsMobileBaseInfo sends device_info
     * and spbill_create_ip back as two quoted arguments.
     */
    public static class GetMobileBaseInfo {
        public String callbackName;
        public String device_info;
        public String spbill_create_ip;
        public Map<String,String> resultMap;
    }

    /**
     * Null until onLayout has run with a non-zero width. updateLoadingProgress does nothing while
     * it is null.
     */
    HorizontalProgressBarWithNumber pageLoadingProgress;

    /**
     * Receives every bridge call. Posted runnables read this field when they run, not when they
     * are posted, so a callback swapped in between receives the queued call.
     */
    private webViewJavaScriptCallback jsCallback;

    /**
     * Read only when the context is not MainActivity. It is false by default, so the built-in bar
     * stays hidden there until this is set.
     */
    public boolean showProgress = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view. Bridge
     * methods run on the WebView's background bridge thread, so posting here moves the callbacks
     * onto the view's thread.
     */
    Handler mHandler = new Handler();

    List<ZANameValuePair> backupCookiesList = new ArrayList<>();

    // local share data
    LocalShareData currentShareData;

    /**
     * Implemented by the hosting screen. Each method is called from a runnable on mHandler. String
     * arguments named cb, cbname or callback carry JavaScript function names that come from the
     * page.
     */
    public interface webViewJavaScriptCallback {
        void closeWebview(final String cbname);

        void takeUserImage(final String cb_name);

        void openWebView(final String title, final String url);

        void userCamera(final String cb_name);

        void userPhotos(final String cb_name);

        void appLogout();

        void appSetH5Header(String title, String type, boolean show);

        void setRightWebViewMenu(MenuItemData json);

        void setLeftWebViewMenu(MenuItemData json);

        void downloadImgTolocal(final String s);

        void appLocalShare(LocalShareData shareData);

        void openPDFWithUrl(String title,String url);

        void appLogin(LoginToJsResult json);

        void showAppLocalProgress(boolean type);

        void login(String mobileCode, String password, LoginToJsResult result);

        void invokePay(String payInfo,invokePayResult result,String name);

        void getMoblieBaseInfo(GetMobileBaseInfo result);
    }

    /**
     * Set this before the page can call the bridge. Calls made while it is null are discarded, not
     * queued.
     */
    public void setJsCallback(webViewJavaScriptCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    public webViewJavaScriptCallback getJsCallback() {
        return this.jsCallback;
    }

    /**
     * Each constructor calls initWebView after super, so settings, the bridge object and both
     * clients are in place before the first load.
     */
    public ZAWebView(Context context) {
        super(context);
        initWebView();
    }

    public ZAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public ZAWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public ZAWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }

    public boolean isLoginUrl(String url) {
        try {
            Uri uri = Uri.parse(url);

            String urlPath = uri.getEncodedPath();
            ZALog.d(TAG, "islogin url = " + urlPath);
            if (urlPath != null) {
                return urlPath.contains("/open/login") || urlPath.contains("/mobile/login.htm");
            }
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * The pattern has no leading slash, so any path that contains "mobile/register" anywhere
     * matches. A parse failure or a null path gives false.
     */
    public boolean isRegisterUrl(String url) {
        try {
            Uri uri = Uri.parse(url);

            String urlPath = uri.getEncodedPath();
            ZALog.d(TAG, "isRegister url = " + urlPath);
            if (urlPath != null) {
                return urlPath.contains("mobile/register");
            }
        } catch (Exception e) {
        }

        return false;

    }


    /**
     * Treats progress as a percentage. URLs ending in "elearning" are skipped entirely. Below 20,
     * only the bar value changes. From 20 to 99 a show is posted, and at 100 a hide is posted.
     * Both posts need a non-null jsCallback. For example, 10 only sets the value 10, 50 posts a
     * show, and 100 posts a hide.
     */
    public void updateLoadingProgress(int progress) {
        if (null != getUrl() && getUrl().endsWith("elearning")) return;

        if (pageLoadingProgress != null) {
            if (progress >= 20 && progress < 100) {
                if(jsCallback != null)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Inside MainActivity the host's own indicator is used and the
                            // built-in bar is left untouched. Elsewhere the bar appears only if
                            // showProgress is true.
                            if (getContext() instanceof MainActivity) {
                                jsCallback.showAppLocalProgress(true);
                            } else {
                                if (!showProgress) return;
                                if (pageLoadingProgress.getVisibility() == INVISIBLE)
                                    pageLoadingProgress.setVisibility(VISIBLE);
                            }
                        }
                    });
            } else if (progress == 100) {
                if(jsCallback != null)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // At 100 the host indicator is told false whatever the context type,
                            // even if it never received true.
                            jsCallback.showAppLocalProgress(false);
                            if (pageLoadingProgress.getVisibility() == VISIBLE)
                                pageLoadingProgress.setVisibility(INVISIBLE);
                        }
                    });

            }
            // The value is applied at once on the caller's thread, while any visibility change
            // above happens later when the post runs.
            pageLoadingProgress.setProgress(progress);
        }
    }

    /**
     * The bar is created only once the view has a width, because its LayoutParams use getWidth().
     * Creation is posted so that addView runs after the current layout pass instead of during it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (getWidth() > 0 && pageLoadingProgress == null) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Several layout passes can each post before the first runnable runs. This
                    // guard ensures only one bar is created and added.
                    if (pageLoadingProgress != null) return;
                    pageLoadingProgress = new HorizontalProgressBarWithNumber(getContext());
                    pageLoadingProgress.setReachColor(Color.parseColor("#FF5D25"));
                    pageLoadingProgress.setDrawText(false);
                    pageLoadingProgress.setUnReachColor(Color.WHITE);

                    // Height comes from a dimension resource. Width is fixed to the width at
                    // creation time and is not updated if the view is later resized.
                    ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(getWidth(), getResources().getDimensionPixelSize(R.dimen.webview_loading_progress_height));
                    pageLoadingProgress.setLayoutParams(param);
                    addView(pageLoadingProgress);

                    // The bar starts hidden, and only updateLoadingProgress makes it visible.
                    pageLoadingProgress.setVisibility(INVISIBLE);
                }
            });
        }

    }

    /**
     * Applies the settings, drops system-registered bridge names, registers zajsInterface,
     * installs both clients and starts cookie syncing. Field initializers run after super()
     * returns and before this method, so zajsInterface and mHandler already exist when it is
     * called.
     */
    private void initWebView() {
        WebSettings settings = getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // enable javascript
        settings.setJavaScriptEnabled(true);

        // remove searchBoxjavaBridge
        removeJavascriptInterface("searchBoxJavaBridge_");
        // Removing a name that was never registered has no effect, so these calls are harmless on
        // builds that lack these objects.
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // disable file access
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        /*web storage*/
        settings.setDomStorageEnabled(true);//支持localStorage

        /*app cache*/
        settings.setAppCacheMaxSize(32 * 1024 * 1024);
        // The app cache lives in the app's private cache directory, capped at 32 MB by the line
        // above.
        String appCacheDir = getContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCacheDir);

        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        settings.setBlockNetworkImage(false);

        settings.setBuiltInZoomControls(false);

        settings.setDefaultTextEncodingName("utf-8");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Mixed-content mode exists only from Lollipop. Catching Error rather than Exception also
        // covers a missing method on an unusual build (NoSuchMethodError), so construction
        // continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        } catch (Error e) {

        }

        // The page reaches the bridge under the name returned by getName(). Only the methods
        // annotated with @JavascriptInterface below are visible to scripts.
        addJavascriptInterface(zajsInterface, zajsInterface.getName());

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultTextEncodingName("utf-8");

        settings.setAppCacheEnabled(true);
        // Pages are fetched from the network instead of the HTTP cache on every load.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setTextSize(WebSettings.TextSize.NORMAL);

        // Both clients are created fresh for each view, and the chrome client is given this view.
        setWebChromeClient(new ZAWebChromeClient(getContext(), this));
        setWebViewClient(new ZAWebviewClient());

        // createInstance must come before getInstance, which otherwise throws
        // IllegalStateException. synCookies relies on this having run.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Every load passes through here, including the "javascript:" calls built below. synCookies
     * runs only when StringUtils.isUrlPrefix accepts the URL, and it runs before super.loadUrl so
     * the request carries the cookies.
     */
    @Override
    public void loadUrl(String url) {
        if (StringUtils.isUrlPrefix(url))
            synCookies(getContext(), url);
        super.loadUrl(url);
    }

    /**
     * Detaches from the parent and drops child views such as the progress bar. With no parent, the
     * cast call throws and the exception is swallowed, and the finally block still calls
     * super.destroy.
     */
    @Override
    public void destroy() {
        try {
            ((ViewGroup) this.getParent()).removeView(this);
            removeAllViews();
        } catch (Exception e) {
        } finally {
            super.destroy();
        }
    }

    public void synCookies(Context context, String url) {
        if (Utils.isEmpty(url)) return;

        Uri uri = Uri.parse(url);
        String domain = uri.getAuthority();
        if (Utils.isEmpty(domain)) return;

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        UserProfile userProfile = AppManager.getAppDataControl().getUserProfile();

        if (!Utils.isEmpty(userProfile.getToken())) {
            cookieManager.setCookie(domain, "http_usertoken=" + userProfile.getToken());
            cookieManager.setCookie(domain, "ZATECH1000100=" + userProfile.getToken());
        }
        cookieManager.setCookie(domain, "http_ostype=android");
        cookieManager.setCookie(domain, "http_appVersion=" + PackageUtil.getAppVersion());

        CookieSyncManager.getInstance().sync();
        ZALog.e("host url = " + domain);
        // cookie values carry the user token, so only whether they were set is logged
        ZALog.e("set cookies result = " + (cookieManager.getCookie(domain) != null));
    }

    /**
     * The -1 limit keeps trailing empty pieces. Pieces that fail to parse are dropped: "1,,x,3"
     * gives [1, 3], and " 2" is dropped because of its space. A null typeString throws, since
     * split runs outside the try.
     */
    private int[] convertType(String typeString) {
        String[] split = typeString.split(",", -1);
        List<Integer> list = new ArrayList<>();
        for (String s : split) {
            try {
                list.add(Integer.parseInt(s));
            } catch (Exception e) {
            }
        }
        int[] intArr = new int[list.size()];
        int index = 0;
        for (Integer t : list) {
            intArr[index++] = t;
        }
        return intArr;
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5, which truncates to 28.
     */
    private int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 尝试获取网页的头部信息
     */
    public void tryToGetWebviewTitle() {
        // loadUrl returns nothing from the script, so any header data can only come back through a
        // bridge call.
        String json = "javascript:" + "AppGetH5Header()";
        ZALog.d("zaapp", "tryToGetWebviewTitle json = " + json);
        loadUrl(json);
    }

    /**
     * With callbackName "onLogin", token "abc" and route "home", this loads
     * javascript:onLogin('abc','home'). Values are inserted as they are between single quotes, and
     * an empty callbackName makes this a no-op.
     */
    public void invokeJsByLogin(LoginToJsResult result) {
        if (Utils.isEmpty(result.callbackName)) return;
        String cbFuncName = result.callbackName;
        String token = "'" + result.token + "'";
        String route = "'" + result.route + "'";
        loadUrl("javascript:" + cbFuncName + "(" + token + "," + route + ")");
    }

    /**
     * Sends a single quoted argument. A null errCode arrives as 'null'.
     */
    public void invokeJsByPay(invokePayResult result) {
        if (Utils.isEmpty(result.callbackName)) return;
        String cbFuncName = result.callbackName;
        String errCode = "'" + result.errCode + "'";

        loadUrl("javascript:" + cbFuncName + "(" + errCode + ")");
    }

    /**
     * The whole string is run as script source with no wrapping. Null or empty input is ignored.
     */
    public void invokeJsByClose(String json) {
        if (Utils.isEmpty(json)) return;

        loadUrl("javascript:" + json);
    }

    /**
     * Same pattern as invokeJsByLogin: callbackName('device_info','spbill_create_ip'). It does
     * nothing when the name is empty.
     */
    public void GetJsMobileBaseInfo(GetMobileBaseInfo result){
        if (Utils.isEmpty(result.callbackName)) return;
        String cbFuncName = result.callbackName;
        String device_info = "'" + result.device_info + "'";
        String spbill_create_ip = "'" + result.spbill_create_ip + "'";

        loadUrl("javascript:" + cbFuncName + "(" + device_info + "," + spbill_create_ip + ")");
    }

    /**
     * The page receives app2js_onDataResult('takeUserImage', <Gson JSON of local and url>). A null
     * result is ignored.
     */
    public void setImageUploadResult(ImageUploadResult result) {
        if (result == null) return;
        String json = GsonUtil.gson.toJson(result);
        JsDataResult dataResult = new JsDataResult();
        dataResult.type = "takeUserImage";
        dataResult.jsonData = json;
        invokeDataResultJavaScriptMethod(dataResult);
    }

    /**
     * Both values are wrapped in single quotes as they are, so jsonData reaches the page as a
     * string for the page to parse itself.
     */
    public void invokeDataResultJavaScriptMethod(JsDataResult result) {
        if (result == null) return;
        String type = "'" + result.type + "'";
        String jsonData = "'" + result.jsonData + "'";
        String json = "javascript:" + "app2js_onDataResult(" + type + "," + jsonData + ")";
        ZALog.d(TAG, "invokeJsMethod = " + json);
        loadUrl(json);
    }

    public void invokeJsMethod(String callback) {
       invokeJsMethod(callback,"");
    }

    /**
     * invokeJsMethod("cb","x") builds javascript:cb('x'), and an empty props builds
     * javascript:cb(). From KitKat, evaluateJavascript runs the text directly, and the leading
     * "javascript:" then parses as a statement label, so the call still runs. evaluateJavascript
     * must be called on the UI thread.
     */
    public void invokeJsMethod(String callback, String props) {
        if (Utils.isEmpty(callback)) return;
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(callback);
        if (Utils.isEmpty(props)) {
            builder.append("()");
        } else {
            builder.append("('" + props + "')");
        }
        String json = builder.toString();
        ZALog.d(TAG, "invokeJsMethod = " + json);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl(json);
        } else {
            evaluateJavascript(json, null);
        }
    }

    /**
     * Gson turns the array into a JavaScript array literal, so {"a","b"} becomes
     * callback(["a","b"]). The callback name is not checked for emptiness here.
     */
    public void setCardImageResult(String callback,String[] arr){
        String json = "javascript:" + callback + "(" + GsonUtil.gson.toJson(arr) + ")";
        ZALog.d(TAG, "share result json = " + json);
        loadUrl(json);
    }

    /**
     * errCode is passed as a bare number, for example shareLog(0).
     */
    public void setShareResult(int errCode){
        String json = "javascript:" + "shareLog" + "(" + errCode + ")";
        ZALog.d(TAG, "share result json = " + json);
        loadUrl(json);
    }

    /**
     * Passes retStartFaceDetect a single double-quoted argument whose text holds result and img as
     * single-quoted key/value pairs inside braces, separated by newlines. Because the keys use
     * single quotes, the text is not strict JSON.
     */
    public void faceDetectResult(String result,String img){
        String resultJson = "'result':'" + result+"',\n";
        String imgJson = "'img':'" + img+"'\n";

        String json = "javascript:" + "retStartFaceDetect(" +"\"{\n" + resultJson + imgJson +"}\"" +")";
        ZALog.d(TAG, "faceDetectResult result json = " + json);
        loadUrl(json);
    }

    /**
     * Same layout as faceDetectResult, with three pairs in the order result, imgPortrait, img.
     */
    public void idCardDetectResult(String result,String img,String imgPortrait){
        String resultJson = "'result':'" + result+"',\n";
        String imgPortraitJson = "'imgPortrait':'" + imgPortrait+"',\n";
        String imgJson = "'img':'" + img+"'\n";
        String json = "javascript:" + "retStartIDCardDetect(" +"\"{\n" + resultJson + imgPortraitJson + imgJson +"}\"" +")";
        ZALog.d(TAG, "retStartIDCardDetect result json = " + json);
        loadUrl(json);
    }

    /**
     * Every annotated method runs on the WebView's bridge thread. Each one checks jsCallback and
     * posts the actual callback to mHandler, so host code never runs on the bridge thread.
     */
    ZAJSInterface zajsInterface = new ZAJSInterface() {


        @Override
        @JavascriptInterface
        public void showAppLocalProgress(final boolean state) {
                // The null check happens on the bridge thread at call time. With no callback, the
                // request is lost rather than kept for later.
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.showAppLocalProgress(state);
                        }
                    });
                }
        }


            @Override
            @JavascriptInterface
        public void imageDownloadWithImageUrl(final String images) {
            if(jsCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        jsCallback.downloadImgTolocal(images);
                    }
                });
            }
        }

            @Override
            @JavascriptInterface
            public void openPDFWithUrl(final String title, final String url) {
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.openPDFWithUrl(title,url);
                        }
                    });
                }
            }

            @Override
            @JavascriptInterface
            public void openWebView(final String title, final String url) {
                ZALog.d(TAG, "openWebView: ");
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.openWebView(title,url);
                        }
                    });
                }
            }

            // Only callbackName and route come from the page. token stays null until the host
            // fills it, if it does.
            @Override
            @JavascriptInterface
            public void appLogin(final String cbname, final String route) {
                if(jsCallback != null) {
                    final LoginToJsResult jsResult = new LoginToJsResult();
                    jsResult.callbackName = cbname;
                    jsResult.route = route;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.appLogin(jsResult);
                        }
                    });
                }
            }

            @Override
            @JavascriptInterface
            public void closeWebview(final String cbname) {
                Log.d(TAG, "closeWebview" + cbname);
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.closeWebview(cbname);
                        }
                    });
                }
            }

            @Override
            @JavascriptInterface
            public void takeUserImage(final String callback) {
                ZALog.d("tester", "takeUserImage");
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.takeUserImage(callback);
                        }
                    });
                }
            }

            @Override
            @JavascriptInterface
            public void userCamera(final String callback) {
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.userCamera(callback);
                        }
                    });
                }
            }

            @Override
            @JavascriptInterface
            public void userPhotos(final String callback) {
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.userPhotos(callback);
                        }
                    });
                }
            }

            @Override
            @JavascriptInterface
            public void appLogout() {
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.appLogout();
                        }
                    });
                }
            }

            // title, type and show are all required. A missing key or malformed text throws
            // JSONException, which is printed, and the callback is skipped. Parsing happens on the
            // bridge thread before the post. org.json's getBoolean also accepts the strings "true"
            // and "false".
            @Override
            @JavascriptInterface
        public void AppSetH5Header(String json) {
            ZALog.e("AppSetH5Header=" + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                final String title = jsonObject.getString("title");
                final String type = jsonObject.getString("type");
                final Boolean show = jsonObject.getBoolean("show");
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.appSetH5Header(title,type,show);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

            // Empty input is ignored. Gson parsing runs on the bridge thread, and it runs even
            // when no callback is set.
            @Override
            @JavascriptInterface
            public void setRightWebViewMenu(String json) {
                ZALog.e("setRightWebViewMenu=" + json);
                if (Utils.isEmpty(json)) return;
                final MenuItemData item = GsonUtil.gson.fromJson(json, MenuItemData.class);
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.setRightWebViewMenu(item);
                        }
                    });
                }
            }

            @Override
            @JavascriptInterface
            public void setLeftWebViewMenu(String json) {
                ZALog.e("setLeftWebViewMenu=" +  json);
                if(Utils.isEmpty(json)) return;
                final MenuItemData item = GsonUtil.gson.fromJson(json, MenuItemData.class);
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.setLeftWebViewMenu(item);
                        }
                    });
                }
            }

            // Parsed the same way as the menu JSON. The resulting LocalShareData goes straight to
            // the callback and is not stored in currentShareData.
            @Override
            @JavascriptInterface
            public void appLocalShare(final String json) {
                ZALog.e("appLocalShare=" +  json);
                if(Utils.isEmpty(json)) return;
                final LocalShareData item = GsonUtil.gson.fromJson(json, LocalShareData.class);
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.appLocalShare(item);
                        }
                    });
                }
            }

        // The page passes (mobileCode, password, route, cbname). route and cbname are packed into
        // a LoginToJsResult, so the callback receives three arguments.
        @Override
        @JavascriptInterface
        public void login(final String mobileCode, final String password, final String route,final String cbname) {
            if(jsCallback != null) {
                final LoginToJsResult jsResult = new LoginToJsResult();
                jsResult.callbackName = cbname;
                jsResult.route = route;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        jsCallback.login(mobileCode,password,jsResult);
                    }
                });
            }
        }

        // Only callbackName is set. device_info and spbill_create_ip start null, and
        // GetJsMobileBaseInfo would send them as 'null'.
        @Override
            @JavascriptInterface
            public void getMoblieBaseInfo(String cbname) {
                if(jsCallback != null) {
                    final GetMobileBaseInfo jsResult = new GetMobileBaseInfo();
                    jsResult.callbackName = cbname;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.getMoblieBaseInfo(jsResult);
                        }
                    });
                }
            }

            // The result object is built even when no callback is registered. payment goes to the
            // callback's name parameter, and params is passed through unparsed.
            @Override
            @JavascriptInterface
            public void invokePay(final String params,String cbname, final String payment) {
                final invokePayResult jsResult = new invokePayResult();
                jsResult.callbackName = cbname;
                if(jsCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            jsCallback.invokePay(params,jsResult,payment);
                        }
                    });
                }
            }
    };

    /**
     * Returns the same instance registered with addJavascriptInterface in initWebView.
     */
    public ZAJSInterface getZAJSInterface(){
        return zajsInterface;
    }
}
