/*
 * Callbacks for Bluetooth being switched off or on, both empty by default.
 */
package com.elnedor.lock.xble.listener;

public interface OnBleStatusListener extends OnBleBaseListener {

    /**
     * 关闭 蓝牙
     */
    default void  bleClose(){}

    /**
     * 打开 蓝牙
     */
    default void bleOpen(){}
}
