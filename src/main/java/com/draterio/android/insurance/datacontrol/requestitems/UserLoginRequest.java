/*
 * Posts a password login to a fixed path. The name, password and image code are set on the public
 * fields before sending, and buildParams copies them into name/value pairs.
 */
package com.draterio.android.insurance.datacontrol.requestitems;

import com.draterio.android.insurance.datacontrol.RequestBaseItem;
import com.minofen.appbasemodule.net.ZANameValuePair;

import java.util.List;

public class UserLoginRequest extends RequestBaseItem {
    static final String APP_LOGIN_URL = "/user/login";
    public String loginName;
    public String password;
    public String imgCode;

    @Override
    protected String buildTargetUrl(String serverName) {
        return serverName + APP_LOGIN_URL;
    }

    @Override
    protected void buildParams(List<ZANameValuePair> paramlist) {
        paramlist.add(new ZANameValuePair("loginName", loginName));
        paramlist.add(new ZANameValuePair("password", password));
        paramlist.add(new ZANameValuePair("imgCode", imgCode));
        // The three login fields are added to the list ahead of anything the base class's
        // buildParams appends.
        super.buildParams(paramlist);
    }
}
