/*
 * Keeps one shared instance that holds a list of content-type codes. setFilter appends codes.
 * isFilted checks whether a request's Content-Type header contains the word mapped from any stored
 * code. The OkHttp hooks call isFilted to skip recording requests that match.
 */
package com.za.monitor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 监控开关
 */
public class Monitor {

    private boolean debug;

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile Monitor instance;

    private List<Integer> monitorList = null;

    private Monitor() {
        monitorList = new ArrayList<>();
    }

    public static Monitor getInstance() {
        if (instance == null) {
            synchronized (Monitor.class) {
                if (instance == null) {
                    instance = new Monitor();
                }
            }
        }
        return instance;
    }

    public void start(Context context, boolean debug) {
        this.debug = debug;
        start(context);
    }

    public void start(Context context) {

    }

    public void setFilter(int acceptFormat) {
        if(monitorList == null){
            monitorList = new ArrayList<>();
        }
        monitorList.add(acceptFormat);
    }

    /**
     * Returns true on the first code whose word appears in the header; for example, after
     * setFilter(2), "image/png" contains "image" and matches. A missing header, or a code other
     * than 1 to 3 (which maps to null), makes contains throw; that exception is caught and the
     * result is false.
     */
    public boolean isFilted(Request req) {
        if (monitorList == null || monitorList.size() == 0) {
            return false;
        }

        try {
            String contentType = req.header("Content-Type");
            for (int i : monitorList) {
                if (contentType.contains(getContentType(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private String getContentType(int i) {
        String s = null;
        switch (i) {
            case 1:
                s = "text";
                break;
            case 2:
                s = "image";
                break;
            case 3:
                s = "application";
                break;
        }
        return s;
    }
}
