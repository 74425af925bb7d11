/*
 * Collects page-load records, network records and at most one crash record for one device and
 * session, and turns them into a single JSON payload. Records arrive through addPageData and
 * addNetData, which both raise a shared counter, and readyUpload reports true once that counter
 * reaches MAX_SIZE. toJSONObject then builds the payload from the identity fields and the three
 * sections, and clear drops the records and resets the counter for the next batch. setAppPerData
 * merges another instance's identity and records into this one without touching the counter.
 */
package com.za.data;

import com.za.util.ZALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPerData {

    private static final String TAG = "AppPerInfo";
    /**
     * Upload threshold for readyUpload; for example 20 page records plus 10 network records give
     * total 30, so readyUpload returns true.
     */
    private static final int MAX_SIZE = 30;

    private String deviceId = null;
    private String sessionId = null;
    private String appKey = null;
    private String deviceModel = null;

    /**
     * Counts only records added through addPageData and addNetData; setAppPerData appends to the
     * lists without raising it, so total can be lower than getPageLength() plus getNetLength().
     */
    private int total = 0;

    public CrashData crashData = null;
    private List<PageData> pageList = null;
    private List<NetData> netList = null;

    public AppPerData() {
        pageList = new ArrayList<PageData>();
        netList = new ArrayList<NetData>();
    }

    /**
     * Leaves pageList and netList null; the add methods and setAppPerData create them on first
     * use.
     */
    public AppPerData(String deviceId, String sessionId, String appKey, String deviceModel) {
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.appKey = appKey;
        this.deviceModel = deviceModel;
    }

    public void addPageData(PageData pageData) {
        // Needed because the four-argument constructor and clear() leave the list null.
        if (pageList == null) {
            pageList = new ArrayList<PageData>();
        }
        pageList.add(pageData);
        total++;
        ZALog.d(TAG, "pageList:" + pageList.size() + " --- " + total);
    }

    public void addNetData(NetData netData) {
        if (netList == null) {
            netList = new ArrayList<NetData>();
        }
        try {
            netList.add(netData);
            total++;
            ZALog.d(TAG, "netList:" + netList.size() + " --- " + total);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Since only clear() lowers total, this stays true from the thirtieth added record until
     * clear() is called.
     */
    public boolean readyUpload() {
        if (total >= MAX_SIZE) {
            return true;
        }
        return false;
    }

    /**
     * A section with nothing to send comes back as null, and org.json's put with a null value
     * removes the key, so empty sections and null identity fields are left out of the payload; any
     * JSONException makes the whole method return null.
     */
    public JSONObject toJSONObject() {
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("deviceId", this.deviceId);
            object.put("sessionId", this.sessionId);
            object.put("appKey", this.appKey);
            object.put("deviceModel", this.deviceModel);
            object.put("UILoad", toPageJSON());
            object.put("NET", toNetJSON());
            object.put("Custom", toCrashJSON());

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }

        return object;
    }

    /**
     * Returns null instead of an empty array for a null or empty list, so "UILoad" is omitted
     * rather than sent as [].
     */
    private JSONArray toPageJSON() {
        if (pageList == null) {
            return null;
        }

        int length = pageList.size();

        if (length == 0) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < length; ++i) {
            array.put(pageList.get(i).toJSONObject());
        }

        return array;
    }

    private JSONArray toNetJSON() {
        if (netList == null) {
            return null;
        }

        int length = netList.size();

        if (length == 0) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < length; ++i) {
            array.put(netList.get(i).toJSONObject());
        }

        return array;
    }

    /**
     * Wraps the single crash record in a one-element array so "Custom" is always an array when
     * present.
     */
    private JSONArray toCrashJSON() {
        if (crashData == null) {
            return null;
        }

        JSONArray array = new JSONArray();
        array.put(crashData.toJSONObject());

        return array;
    }

    /**
     * Identity fields are overwritten even when the source's are null; the source's list entries
     * are appended as the same objects, and crashData is replaced only when the source has one. A
     * null argument is logged and changes nothing.
     */
    public void setAppPerData(AppPerData appPerData) {
        if (appPerData == null) {
            ZALog.i(TAG, "null == data");
            return;
        }

        ZALog.d(TAG, appPerData.toString());

        this.deviceId = appPerData.deviceId;
        this.sessionId = appPerData.sessionId;
        this.appKey = appPerData.appKey;
        this.deviceModel = appPerData.deviceModel;

        try {

            if (appPerData.pageList != null) {
                if (this.pageList == null) {
                    this.pageList = new ArrayList<PageData>();
                }
                int size = appPerData.pageList.size();
                for (int j = 0; j < size; j++) {
                    this.pageList.add(appPerData.pageList.get(j));
                }
            }

            if (appPerData.netList != null) {
                if (this.netList == null) {
                    this.netList = new ArrayList<NetData>();
                }
                int size = appPerData.netList.size();
                for (int j = 0; j < size; j++) {
                    this.netList.add(appPerData.netList.get(j));
                }
            }

            if (appPerData.crashData != null) {
                this.crashData = appPerData.crashData;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists are set to null after clearing, so a following toJSONObject omits both sections and
     * the next add call recreates the list; the identity fields are kept.
     */
    public void clear() {
        this.total = 0;

        if (this.pageList != null) {
            this.pageList.clear();
            this.pageList = null;
        }

        if (this.netList != null) {
            this.netList.clear();
            this.netList = null;
        }

        if (this.crashData != null) {
            this.crashData = null;
        }
    }

    /**
     * Returns 0 while the list is null, that is after clear() or the four-argument constructor
     * until a record is added.
     */
    public int getPageLength() {
        if (this.pageList != null) {
            return pageList.size();
        }
        return 0;
    }

    public int getNetLength() {
        if (this.netList != null) {
            return netList.size();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "AppPerData{" +
                "deviceId='" + deviceId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", total=" + total +
                ", crashData=" + crashData +
                ", pageList=" + pageList +
                ", netList=" + netList +
                '}';
    }

}
