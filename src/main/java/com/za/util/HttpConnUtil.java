/*
 * Sends data to and fetches data from a server over HttpURLConnection, with getInstance creating
 * one instance on its first call. The constructor fixes SERVER_URL from IS_DEBUG and
 * Constant.server, so both must be set before the first getInstance. sendData gzips a JSON object
 * and POSTs it on a fresh connection each time, while sendRequest does a plain GET and returns the
 * body.
 */
package com.za.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Description:使用HttpURLConnection提交数据
 */
public class HttpConnUtil {
    private static final String TAG = "HttpConnUtil";
    public static String SERVER_URL = "manager/appparameter";

    public static final String SERVER_RELEASE = "https://antifraud.example/";
    public static final String SERVER_DEBUG = "https://antifraud.example/";
    private static final String ENCODE = "UTF-8";
    private static HttpConnUtil instance;

    private HttpURLConnection connection = null;
    private HttpURLConnection getconnection = null;
    private URL url = null;
    private URL geturl = null;

    private OutputStream output = null;
    private InputStream inputStream = null;

    public static HttpConnUtil getInstance() {
        if (instance == null) {
            instance = new HttpConnUtil();
        }
        return instance;
    }

    public HttpConnUtil() {
        if (!EventUtil.IS_DEBUG) {
            SERVER_URL = Constant.server(SERVER_RELEASE + SERVER_URL);

        } else {
            SERVER_URL = Constant.server(SERVER_DEBUG + SERVER_URL);
        }
    }
    /**
     * Opens a new POST connection to SERVER_URL with a three-second connect timeout and a form
     * content type; nothing is sent until sendData writes the body. An IOException is only
     * printed, and the connection field keeps its earlier value.
     */
    public void init() {
        try {
            url = new URL(SERVER_URL);
            ZALog.i(TAG, "url:" + url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendData(JSONObject data) {
        ZALog.i(TAG, "net monitor object:" + data.toString());
        // The body is the gzip of the JSON text, and the Content-Length below is that compressed
        // size.
        byte[] bytes = gzipCompress(data.toString());
        init();

        connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
        try {
            output = connection.getOutputStream();
            output.write(bytes);
            // getResponseCode completes the request; only a 200 response body is read, line by
            // line, into the log.
            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != code) {
                ZALog.e(TAG, "getResponseMessage:" + connection.getResponseMessage());
            }
            ZALog.i(TAG, "ResponseCode:" + code + "---is test environment:" + EventUtil.IS_DEBUG);
            if (HttpURLConnection.HTTP_OK == code) {
                inputStream = connection.getInputStream();
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = br.readLine()) != null) {
                    ZALog.e(TAG, "line:" + line);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after the try, so the connection is released whether or not an IOException
        // occurred.
        connection.disconnect();

    }

    /**
     * 用于获得app 参数
     */
    public String sendRequest(String strUrl) {
        String result = null;
        try {
            ZALog.i(TAG, "strUrl:" + strUrl);

            geturl = new URL(strUrl);
            getconnection = (HttpURLConnection) geturl.openConnection();
            getconnection.setConnectTimeout(3000);// 设置连接超时时间
            getconnection.setReadTimeout(5000);// 设置读取超时时间
            int code = getconnection.getResponseCode();
            ZALog.i(TAG, "code:" + code);
            InputStream in = getconnection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            result = new String(out.toByteArray());//服务器返回的数据
            ZALog.i(TAG, "resutl:"+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 使用GZIP压缩
     *
     * @param source src
     * @return compress data
     */
    private byte[] gzipCompress(String source) {
        // Null or empty input gives null instead of a gzip of nothing.
        if ((source == null) || (0 == source.length())) {
            ZALog.e(TAG, "(data == null) || (0 == data.length())");
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos;
        try {
            gzos = new GZIPOutputStream(baos);
            gzos.write(source.getBytes(ENCODE));
            // Closing finishes the gzip stream and writes its trailer, so it must come before
            // toByteArray. On an IOException, whatever was written so far is returned.
            gzos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public static String getParamUrl(){


        return null;
    }
}
