/*
 * Logs in with a name and a security code instead of a password. Both public fields must be set
 * before the request builds its parameters.
 */
package com.draterio.android.insurance.datacontrol.requestitems;

import com.draterio.android.insurance.datacontrol.RequestBaseItem;
import com.minofen.appbasemodule.net.ZANameValuePair;

import java.util.List;

public class UserLoginWithMsgRequest extends RequestBaseItem {
    static final String APP_LOGIN_URL = "/user/code/login";
    public String loginName;
    public String securityCode;

    @Override
    protected String buildTargetUrl(String serverName) {
        return serverName + APP_LOGIN_URL;
    }

    @Override
    protected void buildParams(List<ZANameValuePair> paramlist) {
        paramlist.add(new ZANameValuePair("loginName", loginName));
        paramlist.add(new ZANameValuePair("securityCode", securityCode));
        // These two pairs go into the list before the base class's parameters.
        super.buildParams(paramlist);
    }
}
