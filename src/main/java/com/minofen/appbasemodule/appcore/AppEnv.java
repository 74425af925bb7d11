package com.minofen.appbasemodule.appcore;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files. init(Context) runs in Application.onCreate.
 */
public class AppEnv {
    public static final AppEnv instance = new AppEnv();
    private Context context;

    private AppEnv() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The download folder "apk" in the external cache dir (else the internal one), no trailing '/'. */
    public String getApkCacheDir() {
        File base = context.getExternalCacheDir();
        if (base == null)
            base = context.getCacheDir();
        File dir = new File(base, "apk");
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
