package com.minofen.appbasemodule.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

public class Utils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Translucent, tintable status bar: API 19 and up. */
    public static boolean isSystemSupportNewStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Keeps the digits of a phone number only, so formatting its own result changes nothing. */
    public static String formatTel(String tel) {
        if (tel == null)
            return "";
        return tel.replaceAll("[^0-9]", "");
    }
}
