// Stand-in for the set-top box around the player: its system properties, its wired network and its stbconfig provider.
package com.huawei.iptv.host;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.robolectric.Shadows.shadowOf;

public final class StbHost {

    public static final String MAC = "00:e0:fc:12:34:56";

    private StbHost() {
    }

    /** Sets up the box; config maps "table/name" to the value the provider holds at boot. */
    public static StbConfigProvider setUp(Map<String, String> config) {
        ShadowIPTVManager.reset();
        ShadowHwbwebview.reset();
        ShadowSystemProperties.override("ro.mac", MAC);
        ShadowSystemProperties.override("net.linkstatus", "true");
        ShadowSystemProperties.override("sys.iptv.playing", "false");

        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true,
                NetworkInfo.State.CONNECTED));

        StbConfigProvider provider = Robolectric.setupContentProvider(StbConfigProvider.class,
                StbConfigProvider.AUTHORITY);
        for (Map.Entry<String, String> e : config.entrySet()) {
            int slash = e.getKey().indexOf('/');
            ContentValues values = new ContentValues();
            values.put("name", e.getKey().substring(slash + 1));
            values.put("value", e.getValue());
            provider.insert(Uri.parse("content://stbconfig/" + e.getKey().substring(0, slash)), values);
        }
        return provider;
    }
}
