/*
 * An event record that carries account, device, network, location, storage and app fields, plus an
 * event id and a time. A record is filled through its setters or copied whole from another with
 * setAutoPointInfo. upload then serialises it with Gson, writes the JSON to the statistics log
 * file and passes the same string to HttpDevUtil with the DATA type.
 */
package com.za.deviceinfo;

import com.google.gson.Gson;
import com.za.util.HttpDevUtil;
import com.za.util.LogUtil;

/**
 * One event record. upload() sends it as JSON whose keys are the field names.
 */
public class AutoPointInfo {
    private String account_id;
    private String client_ip;
    private String device_id;
    private String phone_number;
    private String isp;
    private String androidId;
    private String session_id;
    private String package_name;
    private String app_version;
    private String access;
    private String os;
    private String os_version;
    private String device_model;
    private String brand;
    private String resolution;
    private String language;
    /**
     * A plain Gson leaves out string fields that are still null. The int and long fields, such as
     * this one, always appear in the JSON, as 0 when unset.
     */
    private int is_debug;
    private String ref1_biz_id;
    private String mac;
    private String longitude;
    private String latitude;
    private String network;
    private int breakos;
    private long storage;
    private long valStorage;
    private String market_id;
    private String app_key;
    private long log_time;
    private int event_id;
    private String page_biz_id;
    private String extra_info;

    /** Copies every field of info into this record. */
    public void setAutoPointInfo(AutoPointInfo info) {
        // info must not be null, since its fields are read directly. Strings are shared, not
        // duplicated. A field added to the class must be added here too, or copies will lose it.
        account_id = info.account_id;
        client_ip = info.client_ip;
        device_id = info.device_id;
        phone_number = info.phone_number;
        isp = info.isp;
        androidId = info.androidId;
        session_id = info.session_id;
        package_name = info.package_name;
        app_version = info.app_version;
        access = info.access;
        os = info.os;
        os_version = info.os_version;
        device_model = info.device_model;
        brand = info.brand;
        resolution = info.resolution;
        language = info.language;
        is_debug = info.is_debug;
        ref1_biz_id = info.ref1_biz_id;
        mac = info.mac;
        longitude = info.longitude;
        latitude = info.latitude;
        network = info.network;
        breakos = info.breakos;
        storage = info.storage;
        valStorage = info.valStorage;
        market_id = info.market_id;
        app_key = info.app_key;
        log_time = info.log_time;
        event_id = info.event_id;
        page_biz_id = info.page_biz_id;
        extra_info = info.extra_info;
    }

    public void upload() {
        // Gson reads the fields by reflection, so androidId and valStorage go out in camel case
        // while every other key uses underscores.
        String payload = new Gson().toJson(this);
        // The same payload string is logged and uploaded, so the log file holds exactly what was
        // sent.
        LogUtil.writeStatisticsLogFile("AutoPointInfo", payload);
        // Any result of the upload call is ignored, so upload() cannot tell success from failure.
        HttpDevUtil.getInstance().upload(payload, HttpDevUtil.DATA);
    }

    /**
     * No setter checks its value: empty strings pass straight into the JSON, and nulls are left
     * out of it.
     */
    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setIs_debug(int is_debug) {
        this.is_debug = is_debug;
    }

    public void setRef1_biz_id(String ref1_biz_id) {
        this.ref1_biz_id = ref1_biz_id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setBreakos(int breakos) {
        this.breakos = breakos;
    }

    public void setStorage(long storage) {
        this.storage = storage;
    }

    public void setValStorage(long valStorage) {
        this.valStorage = valStorage;
    }

    public void setMarket_id(String market_id) {
        this.market_id = market_id;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setLog_time(long log_time) {
        this.log_time = log_time;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public void setPage_biz_id(String page_biz_id) {
        this.page_biz_id = page_biz_id;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    /**
     * Getters exist only for the fields below; every other field is read only by setAutoPointInfo
     * and by Gson.
     */
    public String getClient_ip() {
        return client_ip;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getOs() {
        return os;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getBrand() {
        return brand;
    }

    public String getApp_key() {
        return app_key;
    }

}
