/*
 * Callback the IPTV route uses to push messages and answer queries.
 */
package com.huawei.iptv.remote.framework;

public interface LiveRoomServerIptvListener {
    String getInfoFromIptv(String appType);
    void sendInfoToIptv(String messageType, String info);
}
