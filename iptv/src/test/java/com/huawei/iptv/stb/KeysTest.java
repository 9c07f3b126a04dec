package com.huawei.iptv.stb;

import android.view.KeyEvent;

import com.huawei.iptv.host.ShadowIPTVManager;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    @After
    public void endPlayer() throws InterruptedException {
        BoxRun.endLastPlayer();
    }

    private static KeyEvent down(int keyCode, long time) {
        return new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0);
    }

    @Test
    public void remoteKeysGoToTheMiddlewareVolumePassesOnAndMenuTwiceExits() throws Exception {
        IPTVAPPActivity activity = BoxRun.ready("DXJC_EC6108V8", Map.of());
        ShadowIPTVManager.calls.clear();

        assertTrue(activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_CENTER, 1000)));
        assertTrue(activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_DPAD_CENTER, 1100)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(1200, 1200, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0)));
        assertEquals("[rckey(0,103,23,0), rckey(0,104,23,0)]", ShadowIPTVManager.calls.toString());

        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down(KeyEvent.KEYCODE_VOLUME_UP, 1300)));
        assertEquals(2, ShadowIPTVManager.calls.size());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3)); // the box has been up a while
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_MENU, 1400));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(down(KeyEvent.KEYCODE_MENU, 1500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keysBeforeTheMiddlewareStartsAreNotHandled() throws Exception {
        IPTVAPPActivity activity = BoxRun.start(Map.of());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, down(KeyEvent.KEYCODE_DPAD_CENTER, 1000)));
        assertFalse(ShadowIPTVManager.calls.contains("rckey(0,103,23,0)"));
    }
}
