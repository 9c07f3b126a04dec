package com.huawei.iptv.stb.xmpp;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.huawei.iptv.stb.IPTVAPPActivity;

import org.json.JSONObject;

/**
 * Puts remote control keys of the phone into the system input and carries out STB controls.
 * Needs the system uid (INJECT_EVENTS, REBOOT, DEVICE_POWER).
 */
public class SystemEventOper {

    private static final String TAG = "IPTVAPP_SystemEventOper";

    /**
     * type "keyCode": isDrawable 0 puts the press of the key into the system, 1 its release.
     * type "STBControl": keyCode is one of the KeyMessage STB control codes.
     */
    public static void keyEventIntoSys(String type, int keyCode, int isDrawable, JSONObject root) {
        Log.d(TAG, "keyEventIntoSys type:" + type + " keyCode:" + keyCode + " isDrawable:" + isDrawable);
        if ("keyCode".equals(type)) {
            long now = SystemClock.uptimeMillis();
            KeyEvent event = new KeyEvent(now, now,
                    isDrawable == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM,
                    InputDevice.SOURCE_KEYBOARD);
            InputManager.getInstance().injectInputEvent(event,
                    InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        } else if ("STBControl".equals(type)) {
            if (IPTVAPPActivity.instance == null) {
                Log.d(TAG, "iptv not start");
                return;
            }
            PowerManager pm = (PowerManager) IPTVAPPActivity.instance
                    .getSystemService(Context.POWER_SERVICE);
            switch (keyCode) {
            case KeyMessage.STB_CONTROL_REBOOT:
                pm.reboot(null);
                break;
            case KeyMessage.STB_CONTROL_STANDBY:
                pm.goToSleep(SystemClock.uptimeMillis());
                break;
            case KeyMessage.STB_CONTROL_DEEP_STANDBY:
                pm.shutdown(false, null, false);
                break;
            default:
                Log.d(TAG, "unknown STB control " + keyCode);
                break;
            }
        }
    }
}
