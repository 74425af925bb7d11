/*
 * Stores one page-load measurement and serializes it for AppPerData's "UILoad" array. The two fill
 * methods set every field at once and keep the shared fields consistent for their kind of page,
 * while the single setters can change any field afterwards. toJSONObject writes all eleven fields
 * and caches the result in object.
 */
package com.za.data;

import com.za.deviceinfo.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page-load record. It is filled either as a native screen by setActivityData or as a web page
 * by setH5Data, and the method used decides type.
 */
public class PageData {
    private static final String TAG = "PageData";
    /**
     * Like the other numeric fields, -1 means neither fill method nor a setter has run, and
     * toJSONObject sends -1 as it is.
     */
    private float appear = -1;
    private String className = null;
    private String error = null;
    private String ip = null;
    private float load = -1;
    private long logtime = -1;
    private long memory = -1;
    private String netStatus = null;
    private int success = -1;
    /**
     * setActivityData sets 0 and setH5Data sets 1.
     */
    private int type = -1;
    private String url = null;

    public JSONObject object = null;


    /**
     * ip and netStatus are taken from EventManager at the moment of this call, not passed in; load
     * is fixed at 0, error and url are empty, and success is 1.
     */
    public void setActivityData(float appear, String className, long logtime, long memory) {
        this.appear = appear;
        this.className = className;
        this.memory = memory;
        this.error = "";
        this.ip = EventManager.getInstance().getIp();
        this.load = 0;
        this.logtime = logtime;
        this.netStatus = EventManager.getInstance().getNetworkType();
        this.success = 1;
        this.type = 0;
        this.url = "";
    }

    /**
     * appear is fixed at 0 and className at "h5"; unlike setActivityData, ip and netStatus come
     * from the caller.
     */
    public void setH5Data(float load, String ip, long logtime, long memory,
                           String netStatus, String url) {
        this.appear = 0;
        this.className = "h5";
        this.memory = memory;
        this.error = "";
        this.ip = ip;
        this.load = load;
        this.logtime = logtime;
        this.netStatus = netStatus;
        this.success = 1;
        this.type = 1;
        this.url = url;

    }

    /**
     * Returns null when a put fails; for example a NaN or infinite appear or load makes org.json
     * throw a JSONException, so the record serializes as null.
     */
    public JSONObject toJSONObject() {
        object = new JSONObject();

        try {
            object.put("appear", appear);
            object.put("className", className);
            object.put("error", error);
            object.put("ip", ip);
            object.put("load", load);
            object.put("logtime", logtime);
            object.put("memory", memory);
            object.put("netStatus", netStatus);
            object.put("success", success);
            object.put("type", type);
            object.put("url", url);

        } catch (JSONException e) {
            object = null;
            e.printStackTrace();
        }

        return object;
    }

    public float getAppear() {
        return appear;
    }

    public void setAppear(float appear) {
        this.appear = appear;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public float getLoad() {
        return load;
    }

    public void setLoad(float load) {
        this.load = load;
    }

    public long getLogtime() {
        return logtime;
    }

    public void setLogtime(long logtime) {
        this.logtime = logtime;
    }

    public long getMemory() {
        return memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public String getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject getObject() {
        return object;
    }

    public void setObject(JSONObject object) {
        this.object = object;
    }
}
