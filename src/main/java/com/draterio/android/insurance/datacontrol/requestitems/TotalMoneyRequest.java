/*
 * Requests the total money amount from a fixed path, adding no parameters beyond the base class's.
 */
package com.draterio.android.insurance.datacontrol.requestitems;

import com.draterio.android.insurance.datacontrol.RequestBaseItem;

public class TotalMoneyRequest extends RequestBaseItem {
    public static final String APP_GETTOTALMONEY_URL = "/finance/getTotalMoney";

    @Override
    protected String buildTargetUrl(String serverName) {
        return serverName + APP_GETTOTALMONEY_URL;
    }

}
