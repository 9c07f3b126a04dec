/*
 * Single callback for a disconnect, carrying no device or status.
 */
package com.elnedor.lock.xble.listener;

public interface onBleDisConnectedListener {

    void onDisConnected();

}
