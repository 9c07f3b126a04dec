/*
 * Callback for remote text input that appends, replaces and reads the current text.
 */
package com.huawei.iptv.remote.framework;

public interface LiveRoomServerTextListener {
    void addText(String text);
    void overrideText(String text);
    String getText();
}
