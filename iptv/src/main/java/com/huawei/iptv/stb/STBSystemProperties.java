package com.huawei.iptv.stb;

import android.os.SystemProperties;

/**
 * Box-wide properties shared with the other STB processes. Setting them needs the system uid.
 */
public class STBSystemProperties {

    private static final String BUILD_OFFICE = "ro.build.office";

    private static final String EPG_MODEL = "persist.sys.iptv.epgmodel";

    private static final String IPTV_PLAYING = "sys.iptv.playing";

    private static final String LINK_STATUS = "net.linkstatus";

    public static String getBuildOffice() {
        return SystemProperties.get(BUILD_OFFICE);
    }

    public static boolean isEPGModel() {
        return "true".equals(SystemProperties.get(EPG_MODEL));
    }

    public static boolean isPlaying() {
        return "true".equals(SystemProperties.get(IPTV_PLAYING));
    }

    public static void setIptvPlaying() {
        SystemProperties.set(IPTV_PLAYING, "true");
    }

    public static void setIptvNotPlaying() {
        SystemProperties.set(IPTV_PLAYING, "false");
    }

    // "true" or "false", written by the network daemon
    public static String getLinkStatus() {
        return SystemProperties.get(LINK_STATUS);
    }
}
