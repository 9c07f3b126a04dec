/*
 * Marker type with no methods, extended by the Bluetooth status listener.
 */
package com.elnedor.lock.xble.listener;

public interface OnBleBaseListener {

}
