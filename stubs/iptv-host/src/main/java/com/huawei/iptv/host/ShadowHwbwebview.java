// Stand-in for the box's native browser engine (libwebcore_hwb) behind Hwbwebview and IPTVWebView: it keeps the pages loaded and the player's volume and mute.
package com.huawei.iptv.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(className = "android.webkit.Hwbwebview", isInAndroidSdk = false)
public class ShadowHwbwebview extends ShadowViewGroup {

    /** URLs the player asked the engine to load, in order. */
    public static final List<String> loaded = new CopyOnWriteArrayList<>();

    public static volatile int volume = 50;

    public static volatile int mute = 0;

    public static void reset() {
        loaded.clear();
        volume = 50;
        mute = 0;
    }

    @Implementation
    protected int nativeHwbBrowserLoad(String url) {
        loaded.add(url);
        return 0;
    }

    /** The player's own natives (IPTVWebView) served by the same engine. */
    @Implements(className = "com.huawei.iptv.stb.IPTVWebView", isInAndroidSdk = false)
    public static class Player extends ShadowHwbwebview {

        @Implementation
        protected int native_get_volume() {
            return volume;
        }

        @Implementation
        protected void native_set_volume(int n) {
            volume = n;
        }

        @Implementation
        protected int native_is_mute() {
            return mute;
        }

        @Implementation
        protected void native_mute(int n) {
            mute = n;
        }
    }
}
