package com.elnedor.lock.bluetooth;

/**
 * 扫描到的蓝牙设备对象(mBleDeviceMap 的值)
 */
public class CustomBleDevice {

    private boolean connectSuccess = false;//是否已连接成功

    public boolean isConnectSuccess() {
        return connectSuccess;
    }
}
