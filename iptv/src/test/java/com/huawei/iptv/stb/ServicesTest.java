/*
 * Exercises the bound services the player app exposes, under Robolectric with a shadowed
 * middleware and fake host apps from BoxApps. A third-party binder forwards key events and reports
 * the configured account. The restart service launches either the component named in its extras or
 * the player activity. The XMPP callback turns phone JSON into middleware calls, replies and a
 * reboot. The sync-to-screen callback maps control, position, URI and channel commands onto
 * middleware calls. Results are read from ShadowIPTVManager.calls or the fake clients' call lists,
 * polling with runUntil where the work happens later.
 */
package com.huawei.iptv.stb;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.huawei.iptv.host.BoxApps;
import com.huawei.iptv.host.ShadowIPTVManager;
import com.huawei.iptv.stb.dlna.ISyncToScreen;
import com.huawei.iptv.stb.third_party.IIptvStbService;
import com.huawei.stb.xmpp.IXMPPCallback;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @After
    public void endPlayer() throws InterruptedException {
        BoxRun.endLastPlayer();
    }

    @Test
    public void thirdPartyBinderSendsKeysAndTellsTheAccount() throws Exception {
        IPTVAPPActivity activity = BoxRun.ready("GDDX_EC6108V8", Map.of("summary/Iptv.AccountID", "user01"));
        IIptvStbService stb = IIptvStbService.Stub.asInterface(
                BoxApps.serveOwn("com.huawei.iptv.stb.third_party.IIptvStbService").onBind(new Intent()));
        // Clearing drops the calls made during startup, so the list below holds only what the two
        // key events produced.
        ShadowIPTVManager.calls.clear();

        stb.sendKeyToIPTV(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        stb.sendKeyToIPTV(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);

        // The down and up pair yields exactly one recorded call, and its 19 is the KEYCODE_DPAD_UP
        // value that was sent.
        assertEquals("[rckey(0,103,19,0)]", ShadowIPTVManager.calls.toString());
        assertEquals("user01", stb.getUserAccountFromIPTV());
    }

    @Test
    public void restartServiceStartsTheGivenOrThePlayerActivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent given = new Intent(app, IPTVRestartService.class)
                .putExtra("packageName", "com.huawei.launcher").putExtra("className", "com.huawei.launcher.Launcher");
        // One start carries package and class extras and the other carries none, so two different
        // activities are expected to launch.
        Robolectric.buildService(IPTVRestartService.class, given).create().startCommand(0, 1);
        Robolectric.buildService(IPTVRestartService.class, new Intent(app, IPTVRestartService.class))
                .create().startCommand(0, 2);

        StringBuilder started = new StringBuilder();
        BoxRun.runUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                started.append(next.getComponent().getClassName()).append(' ');
            }
            // Names are appended with a trailing space, so splitting counts them. "" and "A " both
            // split to one element and "A B " splits to two, which ends the wait.
            return started.toString().split(" ").length == 2;
        }, BoxRun.WAIT);
        assertTrue(started.toString(), started.toString().contains("com.huawei.launcher.Launcher "));
        assertTrue(started.toString(), started.toString().contains("com.huawei.iptv.stb.IPTVAPPActivity "));
    }

    @Test
    public void restartServiceRestartedWithoutItsIntentStartsThePlayerActivity() throws Exception {
        // A null intent is what Android passes when it restarts a sticky service, and the service
        // must still fall back to the player activity.
        Robolectric.buildService(IPTVRestartService.class).create().get().onStartCommand(null, 0, 1);

        assertTrue(BoxRun.runUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(IPTVAPPActivity.class.getName());
        }, BoxRun.WAIT));
    }

    @Test
    public void xmppConnectionStatusBeforeThePlayerStartsIsTaken() throws Exception {
        IXMPPCallback callback = IXMPPCallback.Stub.asInterface(
                BoxApps.serveOwn("com.huawei.iptv.stb.action.XMPP").onBind(null));

        // The status reply is "0" even though no player has been started in this test.
        assertEquals("0", callback.xmppConnectionStatus("xmpp-1", "connected"));
    }

    @Test
    public void xmppCallbackTurnsPhoneJsonIntoMiddlewareCallsAndReplies() throws Exception {
        BoxRun.ready("DXJC_EC6108V8", Map.of());
        BoxApps.XmppClient client = BoxRun.xmpp;
        IXMPPCallback callback = IXMPPCallback.Stub.asInterface(BoxRun.xmppCallback);

        String play = "{\"action\":\"functionCall\",\"functionType\":\"startPlay\",\"mediaCode\":\"c1\"}";
        // A startPlay call answers "-1" and is forwarded as exchangeData with 20, the raw JSON,
        // the action and the function type.
        assertEquals("-1", callback.xmppMessageArrived("xmpp-1", "phone@x", "stb", play, "user01"));
        assertTrue(ShadowIPTVManager.calls.contains("exchangeData(20," + play + ",functionCall,startPlay)"));

        callback.xmppMessageArrived("xmpp-1", "phone@x", "stb", "{\"action\":\"getAppState\",\"stateType\":\"playerVolume\"}", "");
        // A state query is answered through the XMPP client. Its last call carries the phone
        // address and a JSON reply whose respondAction names the query action.
        assertTrue(client.calls.toString(), client.calls.get(client.calls.size() - 1).startsWith("4:null,phone@x,{\"respondAction\":\"getAppState\""));

        callback.xmppMessageArrived("xmpp-1", "phone@x", "stb", "{\"action\":\"functionCall\",\"functionType\":\"remoteControl\",\"keyCode\":\"KEY_OK\"}", "");
        // Remote-control keys are handled later, so the test polls until both key calls for code
        // 23 appear.
        assertTrue(BoxRun.runUntil(() -> ShadowIPTVManager.calls.containsAll(List.of("rckey(0,103,23,0)", "rckey(0,104,23,0)")), BoxRun.WAIT));
        callback.xmppMessageArrived("xmpp-1", "phone@x", "stb", "{\"action\":\"functionCall\",\"functionType\":\"remoteControl\",\"STBControl\":\"reboot\"}", "");
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // The reboot command goes to PowerManager, whose shadow counts exactly one reboot.
        assertEquals(1, shadowOf(pm).getTimesRebooted());
        assertEquals("-1", callback.xmppMessageArrived("xmpp-1", "phone@x", "stb", "{\"action\":\"functionCall\"}", ""));
        assertEquals("0", callback.xmppConnectionStatus("xmpp-1", "connected"));
    }

    @Test
    public void syncToScreenBindsTheRendererAndItsDmrCallsReachTheMiddleware() throws Exception {
        BoxRun.ready("DXJC_EC6108V8", Map.of());
        BoxApps.DlnaRenderer renderer = BoxRun.dlna;
        // Waits for the two calls the renderer receives once the player is ready, before reading
        // its callback list.
        BoxRun.runUntil(() -> renderer.calls.size() == 2, BoxRun.WAIT);

        assertEquals("[2:com.huawei.iptv.stb, 1:com.huawei.iptv.stb,synctoscreen]", renderer.calls.toString());
        ISyncToScreen dmr = ISyncToScreen.Stub.asInterface(renderer.callbacks.get(0));
        // Each control call returns text naming a trickPlay with the same four arguments, so
        // 7,3,90,0 stays 7,3,90,0.
        assertEquals("trickPlay(7,1,0,0)", dmr.dmrPlayerControl(7, 1, 0, 0));
        assertEquals("trickPlay(7,3,90,0)", dmr.dmrPlayerControl(7, 3, 90, 0));
        dmr.setPostion(30);
        dmr.setUri("http://host///VOD?contentID=c42&x=1");
        // setUri takes mediaCode from the contentID query value and playByTime from the position
        // set just before, 30.
        assertEquals("postEvent({\"type\":\"EVENT_CONTROL_SYNCTOSCREEN\",\"event_id\":\"203901\",\"mediaType\":\"VOD\","
                + "\"mediaCode\":\"c42\",\"playByTime\":30})", ShadowIPTVManager.calls.get(ShadowIPTVManager.calls.size() - 1));
        // A flag-only parameter before contentID and an empty value after it still yield mediaCode
        // c43.
        dmr.setUri("http://host///VOD?live&contentID=c43&x=");
        assertTrue(ShadowIPTVManager.calls.get(ShadowIPTVManager.calls.size() - 1).contains("\"mediaCode\":\"c43\""));
        assertEquals(30, dmr.getPostion());
        assertTrue(dmr.execute("{\"cmd\":\"getChannelInfo\",\"data\":{}}").contains("CCTV-1"));
        dmr.execute("{\"cmd\":\"PlayChannel\",\"data\":{\"UserChannelID\":\"12\"}}");
        // PlayChannel types the channel number as digit keys. The 1 and 2 of channel 12 arrive as
        // Android key codes 8 and 9, each as two calls.
        assertTrue(BoxRun.runUntil(() -> ShadowIPTVManager.calls.containsAll(List.of(
                "rckey(0,103,8,0)", "rckey(0,104,8,0)", "rckey(0,103,9,0)", "rckey(0,104,9,0)")), BoxRun.WAIT));
    }
}
