/*
 * A layout inflated from net_warning that is shown as a separate non-focusable window.
 * createNetWarningView adds the window and removeNetWarningView removes it. isShowing ensures each
 * call acts only when the window is in the opposite state.
 */
package com.huawei.iptv.stb;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class NetWarningView extends RelativeLayout
{
    private String TAG = "IPTVAPP_NetWarningView";

    private WindowManager windowManager;

    private WindowManager.LayoutParams windowParams;

    private NetWarningView mNetWarningView;

    private boolean isShowing;
    
    public NetWarningView(Context context)
    {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.net_warning, this);
        windowParams = new WindowManager.LayoutParams();
        // TYPE_PHONE is a system overlay window type, which shows above application windows.
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Being non-focusable, the window lets key events reach the windows beneath it while the
        // warning is displayed.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.format = PixelFormat.RGBA_8888;
        mNetWarningView = this;

        isShowing = false;
    }

    /**
     * Does nothing if the warning is already showing.
     */
    public void createNetWarningView()
    {
        Log.d(TAG, "createNetWarningView Enter");
        if (!isShowing)
        {
            Log.d(TAG, "create createNetWarningView");
            windowManager.addView(mNetWarningView, windowParams);
            isShowing = true;
        }
        Log.d(TAG, "createcreateNetWarningView Exit");
    }

    /**
     * Does nothing if the warning is not showing, so repeated calls do not throw.
     */
    public void removeNetWarningView()
    {
        Log.d(TAG, "removecreateNetWarningView Enter");
        if (isShowing)
        {
            Log.d(TAG, "remove createNetWarningView");
            windowManager.removeView(mNetWarningView);
            isShowing = false;
        }
        Log.d(TAG, "removecreateNetWarningView Exit");
    }
}
