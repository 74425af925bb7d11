/*
 * A record is keyed by app key, system, page class name and view path. These are the same four
 * values the second constructor takes and VisualDataDao queries by.
 */
package com.za.data;

/** One visual tagging record; Gson uses the field names as the JSON keys. */
public class VisualizationData {
    private String id;
    private String app_key;
    private String sys;
    private String app_version;
    private String sdk_version;
    private String page_class_name;
    private String page_class_desc;
    private String view_path;
    private String view_path_name;
    /**
     * A long that stays 0 when never set, unlike the string fields, which stay null.
     */
    private long gmt_create;

    /**
     * Used when Gson parses a record; every field keeps its default until the JSON fills it.
     */
    public VisualizationData() {
    }

    /**
     * Leaves id, versions, descriptions and gmt_create unset; callers add them through the
     * setters.
     */
    public VisualizationData(String app_key, String sys, String page_class_name, String view_path) {
        this.app_key = app_key;
        this.sys = sys;
        this.page_class_name = page_class_name;
        this.view_path = view_path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    /**
     * Like sdk_version and gmt_create, this field has no getter, but Gson still writes it because
     * it reads fields directly.
     */
    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getPage_class_name() {
        return page_class_name;
    }

    public void setPage_class_name(String page_class_name) {
        this.page_class_name = page_class_name;
    }

    public String getPage_class_desc() {
        return page_class_desc;
    }

    public void setPage_class_desc(String page_class_desc) {
        this.page_class_desc = page_class_desc;
    }

    public String getView_path() {
        return view_path;
    }

    public void setView_path(String view_path) {
        this.view_path = view_path;
    }

    public String getView_path_name() {
        return view_path_name;
    }

    public void setView_path_name(String view_path_name) {
        this.view_path_name = view_path_name;
    }

    public void setGmt_create(long gmt_create) {
        this.gmt_create = gmt_create;
    }
}
