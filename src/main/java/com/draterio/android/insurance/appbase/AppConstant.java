/*
 * Builds the page URLs from one server base, which is chosen on first use and then cached.
 */
package com.draterio.android.insurance.appbase;

/**
 * 服务器地址。系统属性 draterio.server（如 http://127.0.0.1:41234）设置时，
 * 用它的 scheme://host:port 代替默认服务器，路径不变；只读一次。
 */
public class AppConstant {
    public static final String DEFAULT_SERVER = "https://m.draterio.example";

    private static String server;

    /**
     * synchronized so that concurrent first calls read the property only once.
     */
    public static synchronized String getServer() {
        if (server == null) {
            String s = System.getProperty("draterio.server");
            // An unset or empty property selects DEFAULT_SERVER; any other value is used as given,
            // and each URL appends its path to it.
            server = s == null || s.isEmpty() ? DEFAULT_SERVER : s;
        }
        return server;
    }

    public static String getHomeUrl() {
        return getServer() + "/mobile/index.html";
    }

    public static String getRegisterUrl() {
        return getServer() + "/mobile/register.html";
    }

    public static String getForgetPwdUrl() {
        return getServer() + "/mobile/forgetPwd.html";
    }
}
