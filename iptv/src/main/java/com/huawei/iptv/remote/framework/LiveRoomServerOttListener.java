/*
 * Callback for OTT-typed messages and lookups routed by the binder.
 */
package com.huawei.iptv.remote.framework;

public interface LiveRoomServerOttListener {
    String getInfoFromOTT(String appType);
    void sendInfoToOTT(String appType, String info);
}
