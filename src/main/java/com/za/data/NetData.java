/*
 * Holds the measurements of one network request, such as request and response times, response
 * code, addresses, error details and signal levels, filled through setters. toJSONObject turns
 * them into the element AppPerData collects under "NET" and keeps the result in the object field.
 * Some stored values, namely message, path, os and packageName, never reach the JSON.
 */
package com.za.data;

import com.za.deviceinfo.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NetData {

    /**
     * Public and also reachable through getLogtime/setLogtime; stays -1 until a caller sets it.
     */
    public long logtime = -1;
    private String url, host, method, errorDes;
    private long reqTime, resTime;
    private int resCode;
    private String message, ip, path, netStatus;
    private int errorCode;
    private String os;
    private String packageName;
    private long urlReceiveTime;
    private int wifiSignal;
    private int cellularSignal;

    public long getUrlReceiveTime() {
        return urlReceiveTime;
    }

    public void setUrlReceiveTime(long urlReceiveTime) {
        this.urlReceiveTime = urlReceiveTime;
    }

    public int getWifiSignal() {
        return wifiSignal;
    }

    public void setWifiSignal(int wifiSignal) {
        this.wifiSignal = wifiSignal;
    }

    public int getCellularSignal() {
        return cellularSignal;
    }

    public void setCellularSignal(int cellularSignal) {
        this.cellularSignal = cellularSignal;
    }


    /**
     * Holds the last result of toJSONObject, which toString also prints; a value given to
     * setObject is replaced by the next toJSONObject call.
     */
    private JSONObject object = null;

    public String getOs() { return os; }

    public void setOs(String os) { this.os = os; }

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public String getNetStatus() { return netStatus; }

    public void setNetStatus(String netStatus) { this.netStatus = netStatus; }

    public int getErrorCode() { return errorCode; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public JSONObject getObject() { return object; }

    public void setObject(JSONObject object) { this.object = object; }

    /**
     * Writes the stored values as they are, except os and packageName, so values given to setOs
     * and setPackageName do not appear in the output. Returns null when any put throws a
     * JSONException.
     */
    public JSONObject toJSONObject() {
        object = new JSONObject();

        try {
            // String fields still null are dropped here, because put with a null value removes the
            // key instead of writing JSON null.
            object.put("host", host);

            object.put("logtime", logtime);
            object.put("method", method);
            object.put("reqTime", reqTime);
            object.put("resCode", resCode);
            object.put("resTime", resTime);
            object.put("url", url);
            object.put("ip", ip);
            object.put("errorDes", errorDes);
            object.put("errorCode", errorCode);
            object.put("netStatus", netStatus);
            object.put("urlReceiveTime", urlReceiveTime);
            object.put("wifiSignal", wifiSignal);
            object.put("cellularSignal", cellularSignal);
            // Always the literal "Android", whatever setOs stored.
            object.put("os", "Android");

            // Read from EventManager at serialization time, so the output reflects the package
            // name at the time of this call, not the value set on this record.
            object.put("packageName", EventManager.getInstance().getPackageName());
        } catch (JSONException e) {
            object = null;
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public String toString() {
        return "NetData{" +
                "logtime=" + logtime +
                ", url='" + url + '\'' +
                ", host='" + host + '\'' +
                ", method='" + method + '\'' +
                ", errorDes='" + errorDes + '\'' +
                ", reqTime=" + reqTime +
                ", resTime=" + resTime +
                ", resCode=" + resCode +
                ", message='" + message + '\'' +
                ", ip='" + ip + '\'' +
                ", path='" + path + '\'' +
                ", netStatus='" + netStatus + '\'' +
                ", errorCode=" + errorCode +
                ", os='" + os + '\'' +
                ", packageName='" + packageName + '\'' +
                ", urlReceiveTime=" + urlReceiveTime +
                ", wifiSignal=" + wifiSignal +
                ", cellularSignal=" + cellularSignal +
                ", object=" + object +
                '}';
    }

    public long getLogtime() {

        return logtime;
    }

    public void setLogtime(long logtime) {
        this.logtime = logtime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getErrorDes() {
        return errorDes;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    public long getResTime() {
        return resTime;
    }

    public void setResTime(long resTime) {
        this.resTime = resTime;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
