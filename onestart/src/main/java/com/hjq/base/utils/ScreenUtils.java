/*
 * Caches display density and screen size from the first usable Context, with density -1 marking
 * that no lookup has run yet. Width is stored as the smaller dimension and height as the larger,
 * so the values are portrait-oriented whatever the rotation. The size getters call init lazily
 * while a size is unset.
 */
package com.hjq.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 *    desc   : 屏幕相关工具类
 */
public class ScreenUtils {

    /**
     * 屏幕密度
     */
    private static float density = -1f;
    /**
     * 屏幕的高度
     */
    private static int screenHeight = -1;
    /**
     * 屏幕的宽度
     */
    private static int screenWidth = -1;

    /**
     * 初始化屏幕信息
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }

        // Once density is no longer -1, init returns at once and keeps the cached values.
        if (Float.compare(density, -1f) != 0){
            return;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        // Example: a landscape screen with widthPixels 2340 and heightPixels 1080 gives width 1080
        // and height 2340.
        if (dm.widthPixels < dm.heightPixels) {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } else {
            screenWidth = dm.heightPixels;
            screenHeight = dm.widthPixels;
        }
    }

    /**
     * 获得密度
     */
    public static float getDensity() {
        // Returns -1 until init has run.
        return density;
    }

    /**
     * 获得屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth <= 0) {
            init(context);
        }
        return screenWidth;
    }

    /**
     * 获得屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        if (screenHeight <= 0) {
            init(context);
        }
        return screenHeight;
    }
}
