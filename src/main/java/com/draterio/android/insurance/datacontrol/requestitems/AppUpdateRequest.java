/*
 * Builds the request that asks the server for the latest version record, with the query fixed to
 * appType=android, and adds no parameters of its own.
 */
package com.draterio.android.insurance.datacontrol.requestitems;

import com.draterio.android.insurance.datacontrol.RequestBaseItem;
import com.minofen.appbasemodule.net.ZANameValuePair;

import java.util.List;

public class AppUpdateRequest extends RequestBaseItem {
    public static final String APP_APPUPDATE_URL = "/version/queryLatestVersionRecord?appType=android";

    @Override
    protected String buildTargetUrl(String serverName) {
        return serverName + APP_APPUPDATE_URL;
    }

    @Override
    protected void buildParams(List<ZANameValuePair> paramlist) {
        // Only the base class's parameters are sent, because the query already sits in the URL.
        super.buildParams(paramlist);
    }
}
