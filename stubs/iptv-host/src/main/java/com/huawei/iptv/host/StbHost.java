// Stand-in for the set-top box around the player: its system properties, its wired network and its stbconfig provider.
package com.huawei.iptv.host;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.security.Provider;
import java.security.Security;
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
        if (Security.getProvider("Crypto") == null) {
            Security.addProvider(new OldCryptoProvider());
        }
        ShadowSystemProperties.override("ro.mac", MAC);
        ShadowSystemProperties.override("net.linkstatus", "true");
        ShadowSystemProperties.override("sys.iptv.playing", "false");

        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true,
                NetworkInfo.State.CONNECTED));
        NetworkManagement.register();

        StbConfigProvider provider = Robolectric.setupContentProvider(StbConfigProvider.class,
                StbConfigProvider.AUTHORITY);
        // the box's provider always holds the account row, empty until the box is provisioned
        ContentValues account = new ContentValues();
        account.put("name", "Iptv.AccountID");
        account.put("value", "");
        provider.insert(Uri.parse("content://stbconfig/summary"), account);
        for (Map.Entry<String, String> e : config.entrySet()) {
            int slash = e.getKey().indexOf('/');
            ContentValues values = new ContentValues();
            values.put("name", e.getKey().substring(slash + 1));
            values.put("value", e.getValue());
            provider.insert(Uri.parse("content://stbconfig/" + e.getKey().substring(0, slash)), values);
        }
        return provider;
    }

    /** The old Android's "Crypto" provider: a SHA1PRNG that, seeded first, gives the same bytes for the same seed. */
    static final class OldCryptoProvider extends Provider {
        OldCryptoProvider() {
            super("Crypto", "1.0", "stand-in for the box's Crypto provider");
            put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
        }
    }
}
