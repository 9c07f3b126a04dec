package com.elnedor.lock.xble.listener;

import android.bluetooth.le.AdvertiseSettings;

/**
 * Every callback has an empty default, so implementers override only the events they need.
 */
public interface OnBleAdvertiserConnectListener {

    /**
     * 開始廣播
     */
    default void onStartAdvertiser() {

    }

    /**
     * 开始广播成功
     */
    default void onStartAdSuccess(AdvertiseSettings settingsInEffect) {

    }

    /**
     * 开始广播失败
     *
     * @param errorCode 错误码
     */
    default void onStartAdFailure(int errorCode) {

    }

    /**
     * 停止广播失败
     *
     * @param errorCode 错误码
     */
    default void onStopAdFailure(int errorCode) {

    }

    /**
     * 停止广播成功
     */
    default void onStopAdSuccess() {

    }


    /**
     * 广播连接
     *
     * @param device
     */
    default void onAdConnectionSuccess(String device) {

    }

    /**
     * 广播断开连接
     *
     * @param device   设备
     * @param newState 连接状态
     */
    default void onAdDisConnected(String device, int newState) {

    }


}
