package com.minofen.appbasemodule.securety;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Device and package facts; init(Context) runs in Application.onCreate. */
public class PackageUtil {
    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context, so no Activity is held.
        context = ctx.getApplicationContext();
    }

    /** The versionName, "" if unknown. */
    public static String getAppVersion() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The IMEI where it may be read, else ANDROID_ID. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceID() {
        String id = null;
        // The IMEI is tried only with READ_PHONE_STATE granted; without that permission the id
        // comes from ANDROID_ID.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null)
                    id = tm.getDeviceId();
            } catch (RuntimeException e) {
                // API 29+ refuses the IMEI to ordinary apps
            }
        }
        // A null or empty IMEI also falls back to ANDROID_ID.
        if (id == null || id.length() == 0)
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // "" if even ANDROID_ID is missing.
        return id == null ? "" : id;
    }

    /** The device's first non-loopback IPv4 address (WeChat Pay's spbill_create_ip), "127.0.0.1" if none. */
    public static String getSpbillCreateIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            // Errors while listing fall through to the loopback default below.
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
