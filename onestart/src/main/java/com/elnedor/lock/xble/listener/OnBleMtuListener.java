/*
 * Single callback delivering an MTU value; implementers must override it.
 */
package com.elnedor.lock.xble.listener;

public interface OnBleMtuListener {

    void OnMtu(int mtu);

}
