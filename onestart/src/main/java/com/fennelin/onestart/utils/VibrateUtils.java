/*
 * Gets the system Vibrator from the given Context and runs it once for 200 ms; the app needs the
 * VIBRATE permission.
 */
package com.fennelin.onestart.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
    /**
     * 震动200毫秒
     */
    public static void playBeepSoundAndVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }
}
