package com.huawei.iptv.stb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Network state of the box for the player and the middleware, and the answer to closeApp's
 * restart request.
 */
public class IPTVBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "IPTVAPP_IPTVBroadcastReceiver";

    public static final String ETHERNET_STATE_CHANGE = "android.net.ethernet.ETHERNET_STATE_CHANGE";

    public static final String PPPOE_STATE_CHANGE = "android.net.pppoe.PPPOE_STATE_CHANGE";

    public static final String IPTV_CAN_RESTART = "com.huawei.iptv.stb.canrestart";

    // DHCP got no address in time, or PPPoE failed to dial
    private static final int STATE_GET_IP_FAILED = 1;

    private static IPTVAPPActivity iptvInstance = null;

    private static boolean iptvExit = false;

    private static boolean getIPFailed = false;

    public static void setIptvInstance(IPTVAPPActivity activity) {
        iptvInstance = activity;
    }

    // whether the running player may be closed for a restart
    public static void exit(boolean exit) {
        iptvExit = exit;
    }

    public static boolean isGetIPFailed() {
        return getIPFailed;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive action:" + action);
        if (ETHERNET_STATE_CHANGE.equals(action) || PPPOE_STATE_CHANGE.equals(action)) {
            int state = ETHERNET_STATE_CHANGE.equals(action) ? intent.getIntExtra("ethernet_state", -1)
                    : intent.getIntExtra("pppoe_state", -1);
            getIPFailed = (state == STATE_GET_IP_FAILED);
            if (iptvInstance != null) {
                IPTVManager.networkStateChange(state);
            }
        } else if (IPTV_CAN_RESTART.equals(action)) {
            IPTVWebView.exit(iptvExit);
        }
    }
}
