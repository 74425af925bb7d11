/*
 * Mutable holder for one request's outcome, filled through setters; obj is untyped, so readers
 * cast it to whatever the current stage stored.
 */
package com.minofen.appbasemodule.net;

/**
 * 一次请求的结果：错误码、错误信息和数据（先是应答原文，解析后是数据部分）
 */
public class ZAHttpResult {
    private int errNo;
    private String errInfo;
    private Object obj;

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
