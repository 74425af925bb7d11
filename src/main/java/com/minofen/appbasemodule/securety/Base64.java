/*
 * Decodes Base64 bytes with Android's DEFAULT flags; malformed input throws
 * IllegalArgumentException.
 */
package com.minofen.appbasemodule.securety;

public class Base64 {
    public static byte[] decode(byte[] input) {
        return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
    }
}
