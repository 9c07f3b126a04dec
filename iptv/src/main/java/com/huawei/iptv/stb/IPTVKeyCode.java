package com.huawei.iptv.stb;

import android.util.Log;
import android.view.KeyEvent;

/**
 * Remote control keys of the player. The result tells the activity what to do with the key:
 * -1 consumed, 1 not handled (the activity returns false), any other value is the key code to
 * pass on to the default handling.
 */
public class IPTVKeyCode {

    private static final String TAG = "IPTVAPP_IPTVKeyCode";

    public static final int KEY_CONSUMED = -1;

    public static final int KEY_NOT_HANDLED = 1;

    // a key repeated faster than this is dropped
    private static final int MULTI_PRESS_PERIOD = 150;// ms

    private static IPTVKeyCode instance = null;

    private static IPTVAPPActivity iptvInstance = null;

    private int lastMultiPressKey = -1;

    private long lastMultiPressTime = 0;

    public static synchronized IPTVKeyCode getInstance() {
        if (instance == null) {
            instance = new IPTVKeyCode();
        }
        return instance;
    }

    public static void setIptvInstance(IPTVAPPActivity activity) {
        iptvInstance = activity;
    }

    public int onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown keyCode:" + keyCode);
        if (isSystemKey(keyCode)) {
            return keyCode;
        }
        IPTVManager manager = getReadyManager();
        if (manager == null) {
            return KEY_NOT_HANDLED;
        }
        if (keyCode == lastMultiPressKey
                && event.getEventTime() - lastMultiPressTime < MULTI_PRESS_PERIOD) {
            Log.d(TAG, "drop multi press key:" + keyCode);
            return KEY_CONSUMED;
        }
        lastMultiPressKey = keyCode;
        lastMultiPressTime = event.getEventTime();
        manager.rckey_input(0, IPTVWebView.EVENT_KEY_DOWN, keyCode, 0);
        return KEY_CONSUMED;
    }

    public int onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp keyCode:" + keyCode);
        if (isSystemKey(keyCode)) {
            return keyCode;
        }
        IPTVManager manager = getReadyManager();
        if (manager == null) {
            return KEY_NOT_HANDLED;
        }
        manager.rckey_input(0, IPTVWebView.EVENT_KEY_UP, keyCode, 0);
        return KEY_CONSUMED;
    }

    // volume and mute stay with the system volume handling
    private boolean isSystemKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }

    // the middleware takes keys once it has started
    private IPTVManager getReadyManager() {
        if (iptvInstance == null || iptvInstance.getIPTVManager() == null
                || iptvInstance.getIPTVManager().iIPTVState < IPTVManager.IPTV_STATE_READY) {
            return null;
        }
        return iptvInstance.getIPTVManager();
    }
}
