/*
 * Holds one flag telling whether a device connected; the constructor always overwrites the false
 * default.
 */
package com.elnedor.lock.bluetooth;

/**
 * 已连接的蓝牙设备对象(mBleDeviceMap 的值)
 */
public class CustomBleDevice {

    private boolean connectSuccess = false;//是否已连接成功

    public CustomBleDevice(boolean connectSuccess) {
        this.connectSuccess = connectSuccess;
    }

    public boolean isConnectSuccess() {
        return connectSuccess;
    }
}
