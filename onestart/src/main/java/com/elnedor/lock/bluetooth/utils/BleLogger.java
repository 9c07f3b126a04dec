/*
 * Writes info and error lines to Logcat under the tag BleManager.BLUE_TOOTH_TAG.
 */
package com.elnedor.lock.bluetooth.utils;

import android.util.Log;

import com.elnedor.lock.bluetooth.BleManager;

/**
 * 蓝牙日志
 */
public class BleLogger {

    public static void i(String msg) {
        Log.i(BleManager.BLUE_TOOTH_TAG, msg);
    }

    public static void e(String msg) {
        Log.e(BleManager.BLUE_TOOTH_TAG, msg);
    }
}
