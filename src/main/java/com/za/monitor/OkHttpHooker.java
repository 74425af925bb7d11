/*
 * Hooks OkHttp 3 call points (a chain's proceed, an interceptor's intercept,
 * HttpEngine.getResponse and a RouteException's last connect exception) to time each call. Each
 * hook fills a NetData with URL, host, IP, method, network type, status code and message, then
 * hands it to EventManager. Records are cached by Request in a weak map, so a later hook for the
 * same request updates that record instead of starting a new one. Every hook is synchronized on
 * the class, so the network call and any IP lookup run while holding that one lock. The class also
 * offers a WebView bridge that logs what page script sends, plus view-event entry points.
 */
package com.za.monitor;

import android.app.Fragment;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.za.data.NetData;
import com.za.deviceinfo.EventManager;
import com.za.util.Constant;
import com.za.util.HttpDevUtil;
import com.za.util.StringUtil;
import com.za.util.ZALog;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpEngine;
import okhttp3.internal.http.RouteException;

@UnModify
public class OkHttpHooker {
    private static final String TAG = "OkHttpHooker";

    /**
     * Keys are held weakly, so an entry goes once OkHttp no longer holds its request. Every put
     * below is guarded or uses a non-null request.
     */
    private static Map<Request, NetData> reportContainer = new WeakHashMap<>();

    /**
     * Fetched once at class load and shared by all hooks for reporting, network type and IP.
     */
    private static EventManager manager = EventManager.getInstance();

    /**
     * Wraps a chain's proceed for a given request, reusing the cached record for that request when
     * one exists.
     */
    public static synchronized Response hookCallProceedOk3dot2(Interceptor.Chain chain, Request origin) throws IOException {
        ZALog.d(TAG,"hookCallProceedOk3dot2~ 1");
        NetData data = null;
        if (reportContainer.containsKey(origin)) {
            data = reportContainer.get(origin);
        } else {
            data = new NetData();
        }

        long reqTime = System.currentTimeMillis();
        Response response = null;
        IOException error = null;
        try {
            // If proceed throws, only the error message is recorded, and the error is thrown on
            // to the caller once the data is handed over.
            response = chain.proceed(origin);
            long resTime = System.currentTimeMillis();

            // The filter runs after the call has gone out, so filtered requests are still sent;
            // they are only neither reported nor cached.
            if(Monitor.getInstance().isFilted(origin)){
                return response;
            }

            HttpUrl url = origin.url();
            data.setReqTime(reqTime);
            data.setResTime(resTime);
            data.setUrl(url.toString());
            data.setHost(url.host());
            data.setIp(getIp());
            data.setMethod(origin.method());
            data.setNetStatus(manager.getNetworkType());
            if (response != null) {
                data.setResCode(response.code());
                data.setMessage(response.message());
            }
            ZALog.i(TAG, data.toString());
            ZALog.i(TAG,"request:"+headersForLog(origin.headers()));
            ZALog.i(TAG, "url:" + url.encodedQuery() + "---" + url);
            ZALog.i(TAG,"response:"+headersForLog(response.headers()));
        } catch (IOException e) {
            data.setErrorDes(e.getMessage());
            error = e;
        }

        // Reached on success and on failure, so a failed call is still reported and cached under
        // the original request before its error is rethrown.
        manager.setNetData(data);
        reportContainer.put(origin, data);
        if (error != null) {
            throw error;
        }
        return response;
    }

    /**
     * Wraps a whole interceptor; the record is found by response.request(), the request that
     * produced the response, which may not be the object the chain started with.
     */
    public static synchronized Response hookCallProceedOk3dot2(final Interceptor interceptor,
                                                               final Interceptor.Chain chain) throws IOException {
        ZALog.d(TAG,"hookCallProceedOk3dot2~");
        Response response = null;
        long reqTime = System.currentTimeMillis();
        NetData data = null;
        Request request = null;
        IOException error = null;
        try {
            response = interceptor.intercept(chain);

            long resTime = System.currentTimeMillis();
            request = response.request();
            if(Monitor.getInstance().isFilted(request)){
                return response;
            }
            if (reportContainer.containsKey(request)) {
                data = reportContainer.get(request);
            } else {
                data = new NetData();
            }

            HttpUrl url = response.request().url();
            data.setReqTime(reqTime);
            data.setResTime(resTime);
            data.setUrl(url.toString());
            data.setHost(url.host());
            data.setIp(getIp());
            data.setMethod(response.request().method());
            data.setNetStatus(manager.getNetworkType());
            if (response != null) {
                data.setResCode(response.code());
                data.setMessage(response.message());
            }
            ZALog.i(TAG, data.toString());
            ZALog.i(TAG, "request:" + headersForLog(response.request().headers()));
            ZALog.i(TAG, "url:" + url.encodedQuery() + "---" + url);
            ZALog.i(TAG, "response:" + headersForLog(response.headers()));

        } catch (IOException e) {
            // The record lookup happens only after intercept returns, so on failure there is none
            // yet and a new one is made.
            if (data == null) {
                data = new NetData();
            }
            data.setErrorDes(e.getMessage());
            error = e;
        }

        manager.setNetData(data);
        // request is still null when intercept threw, so the error data reaches the manager but is
        // not cached; the error is then thrown on to the caller.
        if (request != null) {
            reportContainer.put(request, data);
        }
        if (error != null) {
            throw error;
        }

        return response;
    }


    /**
     * Records a route failure's message against the chain's request. An existing record is only
     * updated in place, with no new handover; a new record is handed over and cached. Returns the
     * wrapped last connect exception so that the hook can replace the call that fetched it.
     */
    public static synchronized IOException hookGetLastConnectException(final RouteException exception,
                                                                       Interceptor.Chain chain) {
        Request request = chain.request();
        if (reportContainer.containsKey(request)) {
            NetData data = reportContainer.get(request);
            data.setErrorDes(exception.getMessage());
        } else {
            NetData data = new NetData();
            data.setErrorDes(exception.getMessage());
            manager.setNetData(data);
            reportContainer.put(request, data);
        }

        return exception.getLastConnectException();
    }


    /**
     * Wraps HttpEngine.getResponse. A failure before a response exists is reported and rethrown,
     * while one after it (for example while logging) is recorded as the error text and the
     * response is still returned.
     */
    public static synchronized Response hookCallProceedOk3dot2(HttpEngine httpEngine) {
        Log.d(TAG, "进入hookCallProceedOk3dot2方法");
        long reqTime = System.currentTimeMillis();
        Response response = null;
        NetData data = null;
        Request request = null;
        try {
            // Unlike the interceptor hooks, every Exception is caught here. A failure of
            // getResponse itself is recorded and then rethrown.
            response = httpEngine.getResponse();

            long resTime = System.currentTimeMillis();
            request = response.request();
            if(Monitor.getInstance().isFilted(request)){
                return response;
            }
            if (reportContainer.containsKey(request)) {
                data = reportContainer.get(request);
            } else {
                data = new NetData();
            }

            HttpUrl url = response.request().url();
            data.setReqTime(reqTime);
            data.setResTime(resTime);
            data.setUrl(url.toString());
            data.setHost(url.host());
            data.setIp(getIp());
            data.setMethod(response.request().method());
            data.setNetStatus(manager.getNetworkType());
            if (response != null) {
                data.setResCode(response.code());
                data.setMessage(response.message());
            }
            ZALog.i(TAG, data.toString());
            ZALog.i(TAG,"response:"+headersForLog(response.headers()));
            // Logs Content-Type both as a list and as a string: for "application/json;
            // charset=utf-8" the list check (exact value) is false while the string check
            // (substring) is true.
            List<String> list = response.headers("Content-Type");
            ZALog.e(TAG,"response list:"+list+"---" + list.size()+"---"+list.contains("application/json"));
            String strList = list.toString();
            ZALog.e(TAG,"response strList:"+strList+"---"+strList.contains("application/json"));

        } catch (Exception e) {
            if (data == null) {
                data = new NetData();
            }
            data.setErrorDes(e.getMessage());
            if (response == null) {
                manager.setNetData(data);
                throw e;
            }
        }

        manager.setNetData(data);
        if (request != null) {
            reportContainer.put(request, data);
        }

        return response;
    }


    /**
     * Writes one "name: value" line per header, with "null" for null headers. Authorization,
     * Proxy-Authorization, Cookie and Set-Cookie are matched in any case and masked, so "cookie:
     * a=1" becomes "cookie: ***".
     */
    private static String headersForLog(Headers headers) {
        if (headers == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = headers.size(); i < size; i++) {
            String name = headers.name(i);
            sb.append(name).append(": ");
            if ("Authorization".equalsIgnoreCase(name)
                    || "Proxy-Authorization".equalsIgnoreCase(name)
                    || "Cookie".equalsIgnoreCase(name)
                    || "Set-Cookie".equalsIgnoreCase(name)) {
                sb.append("***");
            } else {
                sb.append(headers.value(i));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Uses the IP already held by the manager. When there is none, it asks the server, lets the
     * manager parse the reply and then reads client_ip. Any failure is logged and yields an empty
     * string.
     */
    private static String getIp() {
        String ip = "";
        if (StringUtil.isNull(manager.getIp())) {
            // 本地没有ip数据时先从服务器请求
            try {
                String result = HttpDevUtil.sendRequest(Constant.server(Constant.SERVER_GET_IP));
                manager.processIp(result);
                ip = manager.getAutoPointInfo().getClient_ip();
                return ip;
            } catch (Exception e) {
                ZALog.e(TAG, e.getMessage());
                return ip;
            }
        } else {
            ip = manager.getAutoPointInfo().getClient_ip();
        }

        return ip;
    }


    /**
     * Object exposed to page script. Only the methods marked with JavascriptInterface can be
     * called from the page; both of them only log what they receive.
     */
    public static class JSObject {
        /**
         * 发送资源数据
         */
        @JavascriptInterface
        public void sendResource(String perf) {
            handleResource(perf);
        }

        /**
         * 发送错误信息数据
         */
        @JavascriptInterface
        public void sendError(String error){
            handleError(error);
        }

        public void handleError(String error) {
            ZALog.i(TAG, "====================== come in handleError");
            ZALog.i(TAG, error);
        }

        public void handleResource(String resource) {
            ZALog.i(TAG, "====================== come in handleResource");
            ZALog.i(TAG, resource);
        }
    }

    /**
     * The bridge is added before loadUrl so that the page being loaded can reach it under the name
     * myObj.
     */
    public static void loadUrl(WebView webView, String url) {
        //设置需要注入的对象
        webView.addJavascriptInterface(new JSObject(), "myObj");
        //加载要载入的Html页面
        webView.loadUrl(url);
    }

    ///////////////下面是对view的点击事件的插桩

    public static void setFragmentUserVisibleHint(Object fragment, boolean hint) {
    }

    private static boolean checkFragment(Fragment instance) {
        return true;
    }

    public static void onCheckedChanged(Object radioGroup, RadioGroup view, int resId) {
    }

    public static void onCheckedChanged(Object compoundButton, CompoundButton view, boolean isCheck) {
    }

    /**
     * A selection is treated the same as a click on that item.
     */
    public static void onItemSelected(Object adapterView, AdapterView view, View container, int position, long id) {
        onItemClick(adapterView, view, container, position, id);
    }

    public static void onItemClick(Object adapterView, AdapterView view, View container, int position, long resId) {
    }

    public static void onStopTrackingTouch(Object seekBar, SeekBar view) {
    }

    public static void onRatingChanged(Object ratingBar, RatingBar view, float rating, boolean touch) {
    }

    public static void onGroupClick(Object groupClick, ExpandableListView view, View container, int groupPosition, long resId) {
    }

    public static void onChildClick(Object childClick, ExpandableListView view, View container, int groupPosition, int childPosition, long resId) {
    }

    public static void onClick(Object onClickWrapper, DialogInterface dialog, int which) {
    }

    public static void onClick(View view) {

        Log.d(TAG, "我被成功注入啦");
    }

    /**
     * Turns the hidden flag into visibility, so hidden = true passes a hint of false.
     */
    public static void onFragmentHiddenChanged(final Object fragment, final boolean hidden) {
        setFragmentUserVisibleHint(fragment, !hidden);
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

}
