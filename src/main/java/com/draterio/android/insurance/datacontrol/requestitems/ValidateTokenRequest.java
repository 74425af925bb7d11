/*
 * Asks the server to check a token. The public token field is sent as a "token" parameter,
 * followed by the base class's parameters.
 */
package com.draterio.android.insurance.datacontrol.requestitems;

import com.draterio.android.insurance.datacontrol.RequestBaseItem;
import com.minofen.appbasemodule.net.ZANameValuePair;

import java.util.List;

public class ValidateTokenRequest extends RequestBaseItem {
    static final String APP_VALIDATE_URL = "/check/token";
    public String token;

    @Override
    protected String buildTargetUrl(String serverName) {
        return serverName + APP_VALIDATE_URL;
    }

    @Override
    protected void buildParams(List<ZANameValuePair> paramlist) {
        paramlist.add(new ZANameValuePair("token", token));
        super.buildParams(paramlist);
    }
}
