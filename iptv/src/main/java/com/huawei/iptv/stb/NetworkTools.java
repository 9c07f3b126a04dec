/*
 * Checks connectivity through ConnectivityManager, counting a network only when it is active,
 * available and connected.
 */
package com.huawei.iptv.stb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkTools
{
    private static final String TAG = "IPTVAPK_NetworkTools";
    
    /**
     * Returns null when there is no active network or when it is not available or not connected;
     * otherwise returns that network.
     */
    public static NetworkInfo getNetworkInfo(Context context)
    {       
        NetworkInfo info;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable() || !info.isConnected())
        {
            info = null;
        }
        return info;
    }
    
    /**
     * True exactly when getNetworkInfo returns a non-null network.
     */
    public static boolean isConnected(Context context)
    {
        NetworkInfo info = getNetworkInfo(context);
        boolean isConnected = info != null;
        Log.d(TAG, "isConnected");
        return isConnected;
    }
}
