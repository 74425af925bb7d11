package com.za.util;

public class StringUtil {
    /** True for null or "". */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
