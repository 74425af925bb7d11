/*
 * Requests the message count from its fixed path, using only the base class's parameters.
 */
package com.draterio.android.insurance.datacontrol.requestitems;

import com.draterio.android.insurance.datacontrol.RequestBaseItem;

public class MessageNumRequest extends RequestBaseItem {
    public static final String APP_MESSAGENUM_URL = "/message/countMessage";

    @Override
    protected String buildTargetUrl(String serverName) {
        return serverName + APP_MESSAGENUM_URL;
    }
}
