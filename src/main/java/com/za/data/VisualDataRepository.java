/*
 * Talks to a configuration server that stores visualization settings, choosing the release or
 * debug server once, when the singleton is first built. queryVisualData sends a query as JSON by
 * POST on the calling thread, unwraps the ResultData reply and records in exist whether the server
 * knows the entry. saveVisualData serializes the data on the caller's thread, then posts it on a
 * single background thread and only logs the reply. Both requests share commonHttpURLConnection
 * for setup and getStringFromInputStream for reading the response.
 */
package com.za.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.za.util.Constant;
import com.za.util.EventUtil;
import com.za.util.ZALog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VisualDataRepository implements VisualDataDao {

    private static final String TAG = "VisualDataRepository";

    private static final String DATA_QUERY_URL = "manager/queryVisualConf";

    private static final String DATA_SAVE_URL = "manager/appvisualconf";

    private Gson gson = new Gson();

    /**
     * volatile so the double-checked locking in getInstance does not hand out a partly constructed
     * instance.
     */
    private static volatile VisualDataRepository instance;

    /**
     * A single worker thread, so save requests run one at a time in the order they were submitted.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Static but set in the constructor, so it is unset until getInstance has run once.
     */
    private static String SERVER;

    /**
     * Set by queryVisualData: true when the returned id is anything but "-1", including null; it
     * keeps its old value when the request fails or the reply is not 200.
     */
    boolean exist = false;

    private VisualDataRepository() {
        if (!EventUtil.IS_DEBUG) {
            SERVER = Constant.server(Constant.VISUAL_SERVER_RELEASE);//线上版本
        } else {
            SERVER = Constant.server(Constant.VISUAL_SERVER_DEBUG);
        }
        ZALog.i(TAG, "SERVER:" + SERVER);
    }

    public static VisualDataRepository getInstance() {
        if (instance == null) {
            synchronized (VisualDataRepository.class) {
                if (instance == null) {
                    instance = new VisualDataRepository();
                }
            }
        }
        return instance;
    }


    /**
     * Blocks the caller for the whole network round trip and returns null on a non-200 reply or
     * any exception.
     */
    @Override
    public VisualizationData queryVisualData(String appKey, String sys, String page_class_name, String view_path) {
        final VisualizationData visualizationData = new VisualizationData(appKey, sys, page_class_name, view_path);

        ZALog.i(TAG, "queryVisualData~");

        String jsonStr = gson.toJson(visualizationData);
        ZALog.i(TAG, "jsonStr:" + jsonStr);

        VisualizationData result = null;
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            conn = commonHttpURLConnection(SERVER + DATA_QUERY_URL);

            out = conn.getOutputStream();
            out.write(jsonStr.getBytes("UTF-8"));

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {

                InputStream in = conn.getInputStream();
                String resJson = getStringFromInputStream(in);
                Type type = new TypeToken<ResultData<VisualizationData>>() {
                }.getType();
                ResultData<VisualizationData> resultData = gson.fromJson(resJson, type);

                // A reply without a body or without data leads to a NullPointerException, caught
                // by the generic handler, so the method returns null and exist is left unchanged.
                result = resultData.getData();
                // The constant comes first, so a null id does not throw and counts as existing.
                if ("-1".equals(result.getId())) {
                    exist = false;
                } else {
                    exist = true;
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the output stream and the connection are closed here; getStringFromInputStream
            // has already closed the input stream.
            try {
                if (out != null) {
                    out.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The JSON is built before handing off to the executor, so changes made to visualizationData
     * after this call do not alter the request body. Failures are only printed and never reported
     * to the caller.
     */
    @Override
    public void saveVisualData(VisualizationData visualizationData) {

        ZALog.i(TAG, "saveVisualData~");
        final String jsonStr = gson.toJson(visualizationData);
        ZALog.i(TAG, "jsonStr:" + jsonStr);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = commonHttpURLConnection(SERVER + DATA_SAVE_URL);

                    OutputStream out = conn.getOutputStream();
                    out.write(jsonStr.getBytes("UTF-8"));

                    out.close();

                    ZALog.i(TAG, "code:" + conn.getResponseCode());
                    if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

                        InputStream in = conn.getInputStream();
                        ZALog.i(TAG, getStringFromInputStream(in));
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private VisualizationData queryVisualData(VisualizationData visualizationData) {
        return queryVisualData(visualizationData.getApp_key(), visualizationData.getSys(),
                visualizationData.getPage_class_name(), visualizationData.getView_path());
    }

    /**
     * isAuthed is ignored; the call behaves exactly like the one-argument save.
     */
    @Override
    public void saveVisualData(VisualizationData visualizationData, boolean isAuthed) {
        saveVisualData(visualizationData);
    }

    /**
     * 公共的链接设置方法
     */
    private HttpURLConnection commonHttpURLConnection(String address) throws Exception {
        // Only a connect timeout of 5000 ms is set; no read timeout is set here.
        URL url = new URL(address);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod("POST");
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setDoInput(true);
        // setDoOutput(true) is required for getOutputStream to send the JSON body with the POST.
        conn.setDoOutput(true);

        return conn;
    }

    /**
     * 流转字符串
     */
    private String getStringFromInputStream(InputStream inputStream) throws Exception {
        // Reads in 1024-byte chunks until read returns -1, then closes the input stream, so
        // callers do not close it themselves.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }

        inputStream.close();
        // Decodes with the platform default charset, while request bodies are encoded explicitly
        // as UTF-8.
        String str = outputStream.toString();
        outputStream.close();
        return str;
    }
}
