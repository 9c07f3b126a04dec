package com.huawei.iptv.stb;

import com.huawei.iptv.host.ShadowIPTVManager;
import com.huawei.iptv.stb.provider.StbConfig;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertNull(activity.getIPTVEpg().getXMPPHandler());
    }
}
