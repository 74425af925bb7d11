package com.draterio.android.insurance.appbase;

import android.app.Application;
import android.content.Context;

import com.draterio.android.insurance.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.minofen.appbasemodule.appcore.AppConfig;
import com.minofen.appbasemodule.appcore.AppEnv;
import com.minofen.appbasemodule.datadictionary.DataDicManager;
import com.minofen.appbasemodule.securety.PackageUtil;
import com.za.zastatistics.ZAStatisticsManager;

/**
 * The application: sets up what every screen needs at start; the rest waits for the permissions
 * (initAppData, called by MainActivity once they are granted).
 */
public class AppBaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        AppConfig.instance.init(this);
        AppEnv.instance.init(this);
        PackageUtil.init(this);
        AppManager.init(this);
    }

    public static void initAppData(Context context) {
        Context app = context.getApplicationContext();
        DataDicManager.instance.init(app);
        ZAStatisticsManager.getInstance().init(app, app.getString(R.string.za_app_key),
                app.getString(R.string.za_channel), false);
    }
}
