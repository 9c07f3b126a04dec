/*
 * Single callback delivering a signal-strength reading; implementers must override it.
 */
package com.elnedor.lock.xble.listener;

public interface OnBleRssiListener {

    void OnRssi(int rssi);

}
