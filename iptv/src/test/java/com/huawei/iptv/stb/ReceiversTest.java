/*
 * Sends broadcasts to the player activity under Robolectric and checks what each one causes. A
 * fake-resume broadcast brings the activity back and records a key call on the shadowed
 * middleware, and an exit broadcast opens the launcher package. A home-key close-dialogs broadcast
 * blanks the web page, and network state broadcasts reach the middleware and a static failure
 * flag. Activities start through BoxRun, results are polled with runUntil, and the @After hook
 * calls endLastPlayer after each test.
 */
package com.huawei.iptv.stb;

import android.content.Intent;

import com.huawei.iptv.host.ShadowHwbwebview;
import com.huawei.iptv.host.ShadowIPTVManager;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @After
    public void endPlayer() throws InterruptedException {
        BoxRun.endLastPlayer();
    }

    private static Intent next(IPTVAPPActivity activity) throws InterruptedException {
        // The one-element array lets the lambda store the started intent. If nothing starts within
        // BoxRun.WAIT, the method returns null and the caller's getComponent call fails the test
        // with a NullPointerException.
        Intent[] next = new Intent[1];
        BoxRun.runUntil(() -> (next[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null, BoxRun.WAIT);
        return next[0];
    }

    @Test
    public void fakeResumeWakesThePlayerAndExitGoesToTheLauncher() throws Exception {
        IPTVAPPActivity activity = BoxRun.start(Map.of());
        // Clearing drops the launch made by start, so the next started intent is the one the
        // broadcast caused.
        shadowOf(activity.getApplication()).clearNextStartedActivities();

        activity.sendBroadcast(new Intent("android.com.huawei.FAKE_RESUME_ON"));
        assertEquals(IPTVAPPActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(ShadowIPTVManager.calls.contains("rckey(0,0,256,0)"));

        activity.sendBroadcast(new Intent("com.huawei.iptv.stb.exit"));
        assertEquals("com.huawei.iptv.launcher", next(activity).getComponent().getPackageName());
    }

    @Test
    public void homeKeyBlanksTheEpgPage() throws Exception {
        IPTVAPPActivity activity = BoxRun.start("GDDX_EC6108V8", Map.of());
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // The condition never turns true, so this just waits out the full 100 before the assertion
        // runs.
        BoxRun.runUntil(() -> false, 100);
        // The list holds a single entry, so the globalactions reason loaded nothing and only the
        // homekey reason blanked the page.
        assertEquals("[about:blank]", ShadowHwbwebview.loaded.toString());
    }

    @Test
    public void networkStateReachesTheMiddlewareAndTheStartupScreen() throws Exception {
        IPTVAPPActivity activity = BoxRun.start(Map.of());
        activity.sendBroadcast(new Intent(IPTVBroadcastReceiver.ETHERNET_STATE_CHANGE).putExtra("ethernet_state", 1));
        BoxRun.runUntil(() -> false, 100);
        assertTrue(IPTVBroadcastReceiver.isGetIPFailed());
        assertTrue(ShadowIPTVManager.calls.contains("networkStateChange(1)"));

        activity.sendBroadcast(new Intent(IPTVBroadcastReceiver.PPPOE_STATE_CHANGE).putExtra("pppoe_state", 0));
        BoxRun.runUntil(() -> false, 100);
        // The flag is static, so the PPPoE broadcast with state 0 clears what the ethernet
        // broadcast with state 1 set.
        assertFalse(IPTVBroadcastReceiver.isGetIPFailed());
    }
}
