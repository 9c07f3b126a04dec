/*
 * Holds per-region feature switches as static flags with defaults, and a lazily created singleton
 * overwrites them from the device build-office property on first construction. Because the getters
 * are static, any flag read before the first getInstance call returns its default. Only three
 * build-office values change the flags, and any other value keeps the defaults. init never touches
 * the remote-control flag, which changes only through its setter.
 */
package com.huawei.iptv.stb;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AreaSpecialProperties {

    private static final String TAG = "buildOffice";

    /**
     * Created under the class lock in getInstance, so init runs once per process even when first
     * calls race.
     */
    private static AreaSpecialProperties instance = null;

    private static boolean useXmppPasscode = false;

    private static boolean supportAuthedSwitchToLauncher = false;

    private static boolean supportKuyun = false;

    private static boolean supportShowNetFailMsg = false;
    
    private static boolean supportRemotecontrolByTMW = false;
    
    

    private static boolean supportHomeListener = false;

    /**
     * Defaults to true and stays true for any unmatched build office; each matched branch turns it
     * off.
     */
    private static boolean supportXmppTvms = true;
    
    private static boolean supportDlnaGetUserToKen = true;

    private static boolean supportMihua = false;

    /**
     * Default launcher package, which each matched build office replaces.
     */
    private static String launcherType = "com.huawei.launcher";

    private AreaSpecialProperties() {
        // Handler(Callback) binds to the calling thread's Looper and throws if there is none, so
        // the first getInstance call must come from a thread with a Looper, such as the main
        // thread.
        new Handler(new MgrHandler());
        init();
    }

    public static AreaSpecialProperties getInstance() {
        synchronized (AreaSpecialProperties.class) {
            if (instance == null) {
                instance = new AreaSpecialProperties();
            }
            return instance;
        }
    }

    public static String getLauncherType() {
        return launcherType;
    }

    // applies the feature switches for the build office of this device
    private void init() {

        // Each matched branch assigns every flag except the remote-control one, so the result does
        // not depend on earlier values. The build-office property is read again for each
        // comparison that is reached.
        if ("SXQDX_EC6108V8"
                .equals(STBSystemProperties.getBuildOffice())) {

            Log.d(TAG, "The build_office is SXQDX");
            
            useXmppPasscode = false;
            supportDlnaGetUserToKen = false;
            supportAuthedSwitchToLauncher = true;
            supportShowNetFailMsg = true;
            supportKuyun = false;
            supportHomeListener = true;
            supportXmppTvms = false;
            supportMihua = false;
            launcherType = "com.huawei.iptv.launcher";
        } else if ("GDDX_EC6108V8"
                .equals(STBSystemProperties.getBuildOffice())) {

            Log.d(TAG, "The build_office is GDDX");
            
            useXmppPasscode = false;
            supportDlnaGetUserToKen = false;
            supportAuthedSwitchToLauncher = true;
            supportShowNetFailMsg = false;
            supportKuyun = true;
            supportHomeListener = true;
            supportXmppTvms = false;
            supportMihua = true;
            launcherType = "com.huawei.iptv.launcher";

        } else if ("DXJC_EC6108V8"
                .equals(STBSystemProperties.getBuildOffice())) {

            Log.d(TAG, "The build_office is DXJC");
            
            useXmppPasscode = false;
            supportDlnaGetUserToKen = false;
            supportAuthedSwitchToLauncher = false;
            supportShowNetFailMsg = false;
            supportKuyun = false;
            supportHomeListener = false;
            supportXmppTvms = false;
            supportMihua = false;
            launcherType = "com.huawei.iptv.launcher";
        }

    }

    public static boolean isSupportAuthedSwitchToLauncher() {
        return supportAuthedSwitchToLauncher;
    }

    public static boolean isSupportDlnaGetUserToKen() {
        return supportDlnaGetUserToKen;
    }

    public static boolean isSupportHomeListener() {
        return supportHomeListener;
    }

    public static boolean isSupportKuyun() {
        return supportKuyun;
    }

    public static boolean isSupportMihua() {
        return supportMihua;
    }

    public static boolean isSupportXmppTvms() {
        return supportXmppTvms;
    }

    public static boolean isUseXmppPasscode() {
        return useXmppPasscode;
    }

    public static boolean isSupportShowNetFailMsg() {
        return supportShowNetFailMsg;
    }

    public static boolean isSupportRemotecontrolByTMW() {
        return supportRemotecontrolByTMW;
    }

    /**
     * Static and process-wide, and init never overwrites it, so a value set here persists whether
     * or not the singleton exists.
     */
    public static void setSupportRemotecontrolByTMW(
            boolean supportRemotecontrolByTMW) {
        AreaSpecialProperties.supportRemotecontrolByTMW = supportRemotecontrolByTMW;
    }

    /**
     * Consumes every message by returning true without doing any work.
     */
    public class MgrHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }

    }

}
