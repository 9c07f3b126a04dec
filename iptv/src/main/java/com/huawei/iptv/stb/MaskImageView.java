/*
 * A layout inflated from mask_layout that shows a mask drawable in its own window.
 * createMaskImageView and removeMaskImageView add and remove that window, and isShowing keeps each
 * operation from running twice.
 */
package com.huawei.iptv.stb;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MaskImageView extends RelativeLayout
{
    private static final String TAG = "MaskImageView";

    private MaskImageView mMaskImageView = null;

    private WindowManager windowManager = null;

    private ImageView mMaskImg = null;

    /**
     * Tracks whether the view is attached to the window manager, so add and remove calls stay
     * paired.
     */
    private boolean isShowing = false;

    private WindowManager.LayoutParams windowParams = null;

    public MaskImageView(Context context)
    {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.mask_layout, this);
        mMaskImg = (ImageView) findViewById(R.id.mask_image);
        mMaskImg.setImageDrawable(getResources().getDrawable(R.drawable.mask));
        mMaskImageView = this;

        // The window uses the application window type, with default size and flags.
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public void createMaskImageView()
    {
        Log.d(TAG, "createMaskImageView enter isShowing:" + isShowing);
        if (!isShowing)
        {
            // Adding the same view while it is still attached would make the window manager throw,
            // so the isShowing check guards this call.
            windowManager.addView(mMaskImageView, windowParams);
            isShowing = true;
        }
    }

    public void removeMaskImageView()
    {
        Log.d(TAG, "removeMaskImageView enter isShowing:" + isShowing);
        if (isShowing)
        {
            windowManager.removeView(mMaskImageView);
            isShowing = false;
        }
    }

}
