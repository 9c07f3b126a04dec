/*
 * Connection callbacks keyed by a device string, plus Bluetooth on and off callbacks from the
 * status listener; every method defaults to doing nothing, so implementers override only what they
 * need.
 */
package com.elnedor.lock.xble.listener;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface OnBleConnectListener extends OnBleStatusListener {

    /**
     * 连接超过最大连接数
     */
    default void onConnectMaxErr(List<BluetoothDevice> devices) {

    }

    /**
     * 设备连接成功
     */
    default void onConnectionSuccess(String uuid) {
        //连接成功
    }

    /**
     * 连接中
     */
    default void onConnecting(String uuid) {
        //连接中
    }


    /**
     * 服务发现完成
     *
     * @param uuid
     */
    default void onServicesDiscovered(String uuid) {

    }

    /**
     * 设备断开连接
     */
    default void onDisConnected(String uuid, int status) {
        //连接断开

    }


}
