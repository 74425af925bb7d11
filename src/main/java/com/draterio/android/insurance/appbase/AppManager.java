/*
 * Holds the single IAppDataControl that the rest of the app reaches through getAppDataControl.
 */
package com.draterio.android.insurance.appbase;

import android.content.Context;

import com.draterio.android.insurance.datacontrol.AppDataControl;
import com.draterio.android.insurance.datacontrol.IAppDataControl;

/**
 * 应用级单例的入口，Application.onCreate 时初始化
 */
public class AppManager {
    private static IAppDataControl appDataControl;

    public static void init(Context context) {
        appDataControl = new AppDataControl(context.getApplicationContext());
    }

    /**
     * Null until init has run; RequestBaseItem.buildParams checks for that case.
     */
    public static IAppDataControl getAppDataControl() {
        return appDataControl;
    }
}
