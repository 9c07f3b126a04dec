package com.huawei.iptv.stb.xmpp;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Key names of the XMPP remoteControl message ("keyCode" and "STBControl") and their codes.
 */
public class KeyMessage {

    // STBControl codes, handled by SystemEventOper
    public static final int STB_CONTROL_REBOOT = 0x1001;

    public static final int STB_CONTROL_STANDBY = 0x1002;

    public static final int STB_CONTROL_DEEP_STANDBY = 0x1003;

    @SuppressWarnings("rawtypes")
    public static Map keyMap = new HashMap();

    static {
        put("KEY_0", KeyEvent.KEYCODE_0);
        put("KEY_1", KeyEvent.KEYCODE_1);
        put("KEY_2", KeyEvent.KEYCODE_2);
        put("KEY_3", KeyEvent.KEYCODE_3);
        put("KEY_4", KeyEvent.KEYCODE_4);
        put("KEY_5", KeyEvent.KEYCODE_5);
        put("KEY_6", KeyEvent.KEYCODE_6);
        put("KEY_7", KeyEvent.KEYCODE_7);
        put("KEY_8", KeyEvent.KEYCODE_8);
        put("KEY_9", KeyEvent.KEYCODE_9);
        put("KEY_UP", KeyEvent.KEYCODE_DPAD_UP);
        put("KEY_DOWN", KeyEvent.KEYCODE_DPAD_DOWN);
        put("KEY_LEFT", KeyEvent.KEYCODE_DPAD_LEFT);
        put("KEY_RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT);
        put("KEY_OK", KeyEvent.KEYCODE_DPAD_CENTER);
        put("KEY_BACK", KeyEvent.KEYCODE_BACK);
        put("KEY_HOME", KeyEvent.KEYCODE_HOME);
        put("KEY_MENU", KeyEvent.KEYCODE_MENU);
        put("KEY_VOLUME_UP", KeyEvent.KEYCODE_VOLUME_UP);
        put("KEY_VOLUME_DOWN", KeyEvent.KEYCODE_VOLUME_DOWN);
        put("KEY_MUTE", KeyEvent.KEYCODE_VOLUME_MUTE);
        put("KEY_CHANNEL_UP", KeyEvent.KEYCODE_CHANNEL_UP);
        put("KEY_CHANNEL_DOWN", KeyEvent.KEYCODE_CHANNEL_DOWN);
        put("reboot", STB_CONTROL_REBOOT);
        put("standby", STB_CONTROL_STANDBY);
        put("deep standby", STB_CONTROL_DEEP_STANDBY);
    }

    @SuppressWarnings("unchecked")
    private static void put(String name, int code) {
        keyMap.put(name, Integer.valueOf(code));
    }
}
