/*
 * Records HttpURLConnection traffic through two static methods that take the place of
 * URL.openConnection and getResponseCode. openConnection opens the connection and fills a NetData
 * with the URL, method, host and request time, then caches it keyed by the URL. getResponseCode
 * reads the status and finds that record by the connection's getURL. It adds the code and response
 * time and hands the record to the uploader, which passes it to EventManager. A URL must go
 * through openConnection first, or getResponseCode records nothing for it.
 */
package com.za.monitor;

import com.google.gson.Gson;
import com.za.data.NetData;
import com.za.deviceinfo.EventManager;
import com.za.util.ZALog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@UnModify
public class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";

    /**
     * Keys are held weakly, so an entry goes once its connection, which holds the URL, is no
     * longer used.
     */
    private static Map<URL, NetData> reportContainer = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Forwards each finished record to EventManager as its net data.
     */
    private static NetworkUploader networkUploader = data -> EventManager.getInstance().setNetData(data);

    private static final Gson gson = new Gson();


    /**
     * 收集http请求信息，包括url和请求method
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        // A URL opened again starts a fresh record, so any earlier one is discarded even if its
        // response was never read.
        if (reportContainer.containsKey(url)) {
            reportContainer.remove(url);
        }

        ZALog.d(TAG, "进入自定义的openConnection()方法");

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        NetData netData = new NetData();
        long startTime = System.currentTimeMillis();
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        netData.setReqTime(System.currentTimeMillis());
        String urlFragment = url
                .getProtocol() + "://" + url
                .getHost() + url.getFile();
        String urlString = "URL:" + urlFragment;
        //添加url
        netData.setUrl(urlFragment);
        //添加请求method
        netData.setMethod(httpURLConnection.getRequestMethod());
        netData.setHost(url.getHost());


        ZALog.d(TAG, urlString);

        reportContainer.put(url, netData);

        return httpURLConnection;
    }

    public static int getResponseCode(HttpURLConnection httpURLConnection) throws IOException {
        ZALog.d(TAG, "进入自定义的getResponseCode()方法");
        // If this throws, the exception propagates and the cached record gets no code or response
        // time.
        int statusCode = httpURLConnection.getResponseCode();
        ZALog.d(TAG, "responseCode:" + statusCode);
        URL reqUrl = httpURLConnection.getURL();
        ZALog.d(TAG, "url:" + reqUrl.toString());
        if (reportContainer.containsKey(reqUrl)) {
            ZALog.d(TAG, reqUrl.toString() + "已经发起过请求");
            // The entry stays cached, so each further call for this URL updates the same record
            // and hands it over again.
            NetData data = reportContainer.get(reqUrl);
            data.setResCode(statusCode);
            //添加请求结束时间
            data.setResTime(System.currentTimeMillis());


            if (networkUploader != null) {
                networkUploader.setNetworkJson(data);
            }
            ZALog.d(TAG, "HttpURLConnection请求响应信息:" + gson.toJson(data));
        }

        return statusCode;
    }
}
