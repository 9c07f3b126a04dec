/*
 * Compares and formats Bluetooth addresses written as hex text; empty input never matches and
 * formats to an empty string.
 */
package com.elnedor.lock.bluetooth.utils;

import android.text.TextUtils;

/**
 * 蓝牙地址比较
 */
public class BleCompareUtils {

    /**
     * @return 是否是同一个蓝牙, 不区分大小写和冒号, 如 "AABBCCDDEEFF" 与 "aa:bb:cc:dd:ee:ff"
     */
    public static boolean isTargetAddress(String macA, String macB) {
        if (TextUtils.isEmpty(macA) || TextUtils.isEmpty(macB)) {
            return false;
        }
        // Only colons are removed, so an address written with dashes does not match its colon
        // form.
        return macA.replace(":", "").equalsIgnoreCase(macB.replace(":", ""));
    }

    /**
     * 每两位插入冒号, 如 "AABBCCDDEEFF" 转为 "AA:BB:CC:DD:EE:FF"
     */
    public static String macFormat(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            // An odd length leaves a one-character tail, so "ABC" becomes "AB:C".
            sb.append(mac, i, Math.min(i + 2, mac.length()));
        }
        return sb.toString();
    }
}
