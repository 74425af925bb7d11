package com.draterio.android.insurance.datacontrol.requestitems;

import android.net.Uri;

import com.draterio.android.insurance.datacontrol.RequestBaseItem;
import com.minofen.appbasemodule.net.ZANameValuePair;

import java.util.List;

public class MsgAuthRequest extends RequestBaseItem {
    public static final String APP_MSGAUTH_URL = "/user/genMsgAuthCode";
    public String loginName;
    public String msgType;
    public String imgCode;

    /**
     * imgCode must be non-null. An empty value drops the imgCode parameter; any other value is
     * appended URL-encoded, as is loginName. msgType is always sent as 4.
     */
    @Override
    protected String buildTargetUrl(String serverName) {
        String targetUrl;
        if(imgCode.isEmpty())
            targetUrl = serverName + APP_MSGAUTH_URL + "?loginName=" + Uri.encode(loginName) + "&msgType=4";
        else
            targetUrl = serverName + APP_MSGAUTH_URL + "?loginName=" + Uri.encode(loginName) + "&msgType=4" + "&imgCode=" + Uri.encode(imgCode);
        return targetUrl;
    }

    @Override
    protected void buildParams(List<ZANameValuePair> paramlist) {
        super.buildParams(paramlist);
    }
}
