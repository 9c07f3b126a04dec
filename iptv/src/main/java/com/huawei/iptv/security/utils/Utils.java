/*
 * Converts byte arrays to uppercase hex and wraps AES string encryption and decryption, building a
 * new AES object on every call.
 */
package com.huawei.iptv.security.utils;

import com.huawei.iptv.security.arithmetics.AES;

public class Utils {

    private static final String HEX = "0123456789ABCDEF";

    public static String toHexString(byte[] b) {
        // A null array gives an empty string rather than an exception.
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(2 * b.length);
        for (int i = 0; i < b.length; i++) {
            // Each byte yields two digits, high nibble first, and the mask drops sign extension:
            // (byte)0xA5 shifts to 0xFFFFFFFA, masks to 10 for 'A', then its low nibble gives '5'.
            sb.append(HEX.charAt((b[i] >> 4) & 0x0f)).append(HEX.charAt(b[i] & 0x0f));
        }
        return sb.toString();
    }

    // the stored passwords are AES (ECB) under the box key, carried as Base64
    public static String decodeAES(String src) {
        return new AES().decrypt(src);
    }

    public static String encodeAES(String src) {
        return new AES().encrypt(src);
    }
}
