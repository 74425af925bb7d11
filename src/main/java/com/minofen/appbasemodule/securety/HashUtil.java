/*
 * Computes lowercase hex digests of text with any MessageDigest algorithm name; HashType lists
 * MD5.
 */
package com.minofen.appbasemodule.securety;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class HashUtil {

    public enum HashType {
        MD5
    }

    /**
     * 返回text按algorithm(MessageDigest算法名)计算的小写十六进制摘要, 失败时返回null
     */
    public static String GetHashCode(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so %02x prints two digits: -1
                // becomes ff, 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // An unknown algorithm and null text both end here as null.
            return null;
        }
    }
}
