/*
 * The base of each server request. A subclass supplies the URL and its own form parameters, and
 * the shared code adds the token and unpacks the response envelope that AppDataControl.execute
 * hands in.
 */
package com.draterio.android.insurance.datacontrol;

import com.draterio.android.insurance.appbase.AppManager;
import com.minofen.appbasemodule.net.ZAHttpResult;
import com.minofen.appbasemodule.net.ZANameValuePair;

import org.json.JSONObject;

import java.util.List;

/**
 * 请求项：地址、参数和应答解析。应答为 {"code":0,"msg":"…","data":…}，
 * 解析后 ZAHttpResult 的 obj 为 data 的文本（无 data 时为 null）。
 */
public abstract class RequestBaseItem {
    /**
     * Local error codes, set by AppDataControl.execute and by parseHttpResultBody.
     */
    public static final int ERR_NETWORK = -1;
    public static final int ERR_PARSE = -2;

    protected abstract String buildTargetUrl(String serverName);

    /**
     * 公共参数：已登录用户的 token。子类先加自己的参数再调用 super。
     */
    protected void buildParams(List<ZANameValuePair> paramlist) {
        IAppDataControl dataControl = AppManager.getAppDataControl();
        // No token is added before AppManager.init has run, or while the user is logged out.
        String token = dataControl == null ? null : dataControl.getUserProfile().getToken();
        if (token != null && !token.isEmpty()) {
            paramlist.add(new ZANameValuePair("token", token));
        }
    }

    /**
     * 解析应答信封：错误码、错误信息、数据（文本）
     */
    protected void parseHttpResultBody(ZAHttpResult httpResult) {
        try {
            JSONObject json = new JSONObject((String) httpResult.getObj());
            // A missing or non-numeric code throws and ends as ERR_PARSE.
            httpResult.setErrNo(json.getInt("code"));
            httpResult.setErrInfo(json.optString("msg"));
            Object data = json.opt("data");
            // Missing data and JSON null give a null object; an object or array is passed on as
            // its JSON text, e.g. {"a":1}.
            httpResult.setObj(data == null || data == JSONObject.NULL ? null : data.toString());
        } catch (Exception e) {
            httpResult.setErrNo(ERR_PARSE);
            httpResult.setErrInfo("数据解析失败");
            httpResult.setObj(null);
        }
    }
}
