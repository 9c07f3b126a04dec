package com.elnedor.lock.xble.listener;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 接收特征值回调
 */
public interface OnBleNotifyDataListener {




    /**
     * notify数据接收
     */
    default void onNotifyData(BluetoothGattCharacteristic characteristic, byte[] data) {

    }


}
