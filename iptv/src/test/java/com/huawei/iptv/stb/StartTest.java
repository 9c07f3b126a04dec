/*
 * Follows the player from the launcher entry to an authenticated, playing state, and checks the
 * startup overlay's error text. The first test sees the AdvertiseImageView window appear and polls
 * until it is gone. It then checks the manager state, the recorded start() call, the authStatus
 * value and the playing flag. The second test shows two errors in a row on a standalone overlay.
 */
package com.huawei.iptv.stb;

import com.huawei.iptv.host.ShadowIPTVManager;
import com.huawei.iptv.stb.provider.StbConfig;

import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void endPlayer() throws InterruptedException {
        BoxRun.endLastPlayer();
    }

    @Test
    public void launcherEntryRunsThroughTheOverlayToTheAuthenticatedPlayer() throws Exception {
        IPTVAPPActivity activity = BoxRun.start(Map.of("summary/Iptv.AccountID", "user01"));
        assertNotNull(BoxRun.window(AdvertiseImageView.class));

        assertTrue(BoxRun.runUntil(() -> BoxRun.window(AdvertiseImageView.class) == null, BoxRun.WAIT));

        assertEquals(IPTVManager.IPTV_STATE_READY, activity.getIPTVManager().iIPTVState);
        assertTrue(ShadowIPTVManager.calls.contains("start()"));
        assertEquals("InAuth", StbConfig.getValue(activity.getContentResolver(), "authStatus"));
        assertTrue(STBSystemProperties.isPlaying());
        // With this configuration the EPG holds no XMPP handler.
        assertNull(activity.getIPTVEpg().getXMPPHandler());
    }

    @Test
    public void eachFailedStepShowsItsOwnErrorText() {
        AdvertiseImageView overlay = new AdvertiseImageView(RuntimeEnvironment.getApplication());
        TextView error = overlay.findViewById(R.id.connect_str_error);
        overlay.showAdvertiseViewError50();
        overlay.showAdvertiseViewError80();
        // Only the later error's text remains, so each show call overwrites the same error view.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.conn_str_err_80), error.getText().toString());
    }
}
