package com.elnedor.lock.bluetooth.interfaces;

/**
 * 手机蓝牙开关状态监听
 */
public interface IBTStateListener {

    /**
     * @param state BluetoothAdapter.STATE_OFF / STATE_ON / STATE_TURNING_OFF / STATE_TURNING_ON
     */
    void onStateChange(int state);
}
