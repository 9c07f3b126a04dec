/*
 * Callback that receives voice-control messages routed by type.
 */
package com.huawei.iptv.remote.framework;

public interface LiveRoomServerVoiceControlListener {
    void sendInfoToVoiceControl(String appType, String info);
}
