/*
 * Forwards Home and Recent Apps presses from a broadcast receiver on the given context to one
 * listener. Call setOnHomePressedListener first, which creates the receiver; then startWatch
 * registers it and stopWatch unregisters it. The receiver reads the current listener on each
 * broadcast.
 */
package com.huawei.iptv.stb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Detects Home and Recent Apps presses from the "reason" extra of the ACTION_CLOSE_SYSTEM_DIALOGS
 * broadcast.
 */
public class HomeListener {
    static final String TAG = "HomeListener";
    
    public interface OnHomePressedListener {
        public void onHomePressed();
        public void onHomeLongPressed();
    }

    private Context mContext;
    private OnHomePressedListener mListener;
    private InnerRecevier mRecevier;
    private IntentFilter mFilter;

    public HomeListener(Context context) {
        mContext = context;
        // This filter matches only the close-system-dialogs action, so the action check in
        // onReceive passes for every broadcast delivered through it.
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * The receiver is created only here, so startWatch and stopWatch do nothing until this is
     * called.
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // The same receiver object is kept when the listener is replaced, so stopWatch unregisters
        // the instance that startWatch registered.
        if (mRecevier == null) {
            mRecevier = new InnerRecevier();
        }
    }

    public void startWatch() {
        if (mRecevier != null) {
            mContext.registerReceiver(mRecevier, mFilter);
        }
    }

    /**
     * Call only after startWatch. Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void stopWatch() {
        if (mRecevier != null) {
            mContext.unregisterReceiver(mRecevier);
        }
    }

    class InnerRecevier extends BroadcastReceiver {
        static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        static final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Broadcasts without a reason extra are dropped before anything is logged.
                if (reason != null) {
                    Log.e(TAG, "action:" + action + ",reason:" + reason);
                    // The listener is read on each broadcast, so one set after startWatch takes
                    // effect without registering again.
                    if (mListener != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            mListener.onHomePressed();
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            // A Recent Apps press is reported through onHomeLongPressed.
                            mListener.onHomeLongPressed();
                        }
                    }
                }
            }
        }
    }
}
