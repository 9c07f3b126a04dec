/*
 * Converts text to and from the hex form sent over Bluetooth. Text becomes UTF-8 bytes and then
 * uppercase hex, and hex digits become bytes and then text again. Each byte takes two characters
 * from the nibble table, so "A" becomes "41".
 */
package com.elnedor.lock.bluetooth.utils;

import java.nio.charset.StandardCharsets;

/**
 * 蓝牙数据转换: 写入 toByteArray(bin2hex(text)), 读取 decode(bytesToHexString2(bytes))
 */
public class BlueDataUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字符串转十六进制字符串(UTF-8 字节)
     */
    public static String bin2hex(String str) {
        return toHex(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 十六进制字符串转字节数组, 忽略空格
     */
    public static byte[] toByteArray(String hexString) {
        String hex = hexString.replace(" ", "");
        // An odd count of digits drops the last one, so "ABC" gives one byte, 0xAB. A non-hex pair
        // makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 字节数组转十六进制字符串(空格分隔, 日志用)
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Masking after the shift keeps negative bytes right: -1 gives 15 and 15, printed as
            // "FF".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 字节数组转十六进制字符串, 为空返回 null
     */
    public static String bytesToHexString2(byte[] bytes) {
        // Together with decode, an empty read becomes null here and then "" there.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return toHex(bytes);
    }

    /**
     * 十六进制字符串转字符串(UTF-8), 为空返回 ""
     */
    public static String decode(String hexString) {
        if (hexString == null) {
            return "";
        }
        return new String(toByteArray(hexString), StandardCharsets.UTF_8);
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
