/*
 * Base for a unit of work run by the command pool: subclasses implement run() and store their
 * outcome with setExecutorResult. Each command carries a fixed id, a state the pool reads and
 * writes to decide whether to run, skip or keep it, and a one-shot keep-alive flag. It also holds
 * request data (timeout, url, token, params), which toZAParcelData writes into a ZAParcel and
 * recycle later releases.
 */
package com.minofen.appbasemodule.command;

import com.minofen.appbasemodule.appcore.IZAParcel;
import com.minofen.appbasemodule.appcore.ZAParcel;

import java.util.List;

/**
 * 命令类
 */
public abstract class OperationCommand implements Runnable, IZAParcel {
    private final int cmdID;
    private Object executorResult;
    private Object tag;
    /**
     * Default timeout of 30,000 ms.
     */
    protected int timeOut = 30 * 1000;
    protected String url = "";
    protected String userToken = "";
    protected String[] cmdParams;
    private CommandState state;
    protected ZAParcel zaParcel;
    /**
     * When true as the command finishes, the pool keeps it listed once and resets the flag.
     */
    protected boolean keepAliveOnce;
    protected OperationCommand(int cmdID) {
        this.cmdID = cmdID;
        // New commands start NORMAL, the only state in which the pool runs them.
        state = CommandState.NORMAL;
        keepAliveOnce = false;
    }

    public void setKeepAliveOnce(boolean keepAliveOnce) {
        this.keepAliveOnce = keepAliveOnce;
    }

    public boolean isKeepAliveOnce() {
        return keepAliveOnce;
    }
    /**
     * @return 接口id
     */
    public int getID() {
        return cmdID;
    }

    /**
     * 获取命令状态
     */
    public CommandState getState() {
        return state;
    }
    /**
     * 设置命令状态
     */
    public void setState(CommandState state) {
        this.state = state;
    }
    /**
     * 设置userToken
     */
    public void setUserToken(String userToke) {
        this.userToken = userToke;
    }
    /**
     * 获取userToken
     */
    public String getUserToken() {
        return this.userToken;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
    /**
     * 存储本次命令中请求的结果
     * @param executorResult 结果，需要由子类定义。
     */
    protected final void setExecutorResult(Object executorResult) {
        this.executorResult = executorResult;
    }

    /**
     * 获取本次命令中请求的结果
     * @return 结果，需要由子类定义。
     */
    public final Object getExecutorResult() {
        return executorResult;
    }

    /**
     * 设置连接timeout
     * @param timeOut 超时时间，单位毫秒
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * 设置参数
     * @param params 参数数组
     */
    public void setCmdParams(List<String> params) {
        // A null or empty list leaves the previous params unchanged. Null elements become "", so
        // ["a", null] gives {"a", ""}.
        if (params == null || params.size() == 0) return;
        cmdParams = new String[params.size()];
        int i = 0;
        for (String par : params) {
            if (par == null) par = "";
            cmdParams[i++] = par;
        }
    }

    public void setCmdParams(String[] params) {
        // Stores the given array reference as is, nulls included.
        cmdParams = params;
    }

    /**
     * 设置请求url
     * @param fullUrl 完整的url路径
     */
    public void setUrl(String fullUrl) {
        url = fullUrl;
    }

    @Override
    public ZAParcel toZAParcelData() {
        // Each call makes a new parcel and keeps it in zaParcel, the one that recycle() releases.
        zaParcel = new ZAParcel();
        zaParcel.writeInt(cmdID);
        zaParcel.writeInt(timeOut);
        zaParcel.writeString(url);
        zaParcel.writeString(userToken);
        zaParcel.writeStringArray(cmdParams);
        return zaParcel;
    }

    @Override
    public void recycle() {
        // Does nothing if toZAParcelData has not been called.
        if (null != zaParcel) {
            zaParcel.recycle();
        }
    }

    /**
     * The pool runs only NORMAL commands, drops CANCEL ones and keeps any other state listed
     * without running it.
     */
    public enum CommandState {
        NORMAL,
        SUSPEND,
        CANCEL,
        EXECUTING,
    }
}
