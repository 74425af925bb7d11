/*
 * Small string checks and formatting for mainland mobile numbers, http(s) prefixes and
 * unread-count labels.
 */
package com.draterio.android.insurance.util;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * A 1, then a digit from 3 to 9, then nine more digits, eleven in all; a leading 12 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 11 位大陆手机号（Utils.formatTel 之后只剩数字）
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * http(s) 地址
     */
    public static boolean isUrlPrefix(String url) {
        if (url == null) return false;
        String s = url.trim().toLowerCase();
        return s.startsWith("http://") || s.startsWith("https://");
    }

    /**
     * 未读消息数，超过 99 显示 99+
     */
    public static String formatMsgNum(int num) {
        // 100 gives "99+" and 99 gives "99"; zero and negatives pass through as plain digits.
        return num > 99 ? "99+" : String.valueOf(num);
    }
}
