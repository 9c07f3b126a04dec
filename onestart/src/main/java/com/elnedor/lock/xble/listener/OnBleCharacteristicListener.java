/*
 * Callbacks for characteristic write, read and change and for descriptor writes; each has an empty
 * default body, so implementers override only the ones they need.
 */
package com.elnedor.lock.xble.listener;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * 关于对特征值的操作
 */
public interface OnBleCharacteristicListener {

    /**
     * @param data 写入成功
     */
    default void onCharacteristicWriteOK(BluetoothGattCharacteristic data, int status) {

    }

    default void onCharacteristicReadOK(BluetoothGattCharacteristic data) {

    }

    default void onDescriptorWriteOK(BluetoothGattDescriptor data) {

    }

    default void onCharacteristicChanged(BluetoothGattCharacteristic data) {
        //特征值变化
    }

}
