/*
 * Calls the fixed logout path and sends only the base class's parameters.
 */
package com.draterio.android.insurance.datacontrol.requestitems;

import com.draterio.android.insurance.datacontrol.RequestBaseItem;

public class UserLogoutRequest extends RequestBaseItem {
    static final String APP_LOGOUT_URL = "/loginuser/loginout";

    @Override
    protected String buildTargetUrl(String serverName) {
        return serverName + APP_LOGOUT_URL;
    }
}
