package com.huawei.iptv.stb;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Handler;

import com.huawei.iptv.host.BoxApps;
import com.huawei.iptv.stb.provider.StbConfig;
import com.huawei.stb.xmpp.IXMPPCallback;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native browser's calls into the player (IPTVWebView, JavaAppManager), made as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @After
    public void endPlayer() throws InterruptedException {
        BoxRun.endLastPlayer();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        BoxRun.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, BoxRun.WAIT);
        return next[0];
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void authSuccessLooksUpTheEdsOnLoopbackAndConnectsXmpp() throws Exception {
        try (BoxApps.EdsServer eds = new BoxApps.EdsServer(Map.of("user 01", "u1\nxmpp.box.test\nstb01\nkey01\nbox.test\n"))) {
            IPTVAPPActivity activity = BoxRun.start(Map.of("summary/Iptv.AccountID", "user 01",
                    "stbconfig/Device.X_CTC_IPTV.XMPP", eds.address()));

            activity.getIPTVEpg().shareData("authStatus", "AuthSuccess");
            assertTrue(BoxRun.runUntil(() -> BoxRun.xmpp.calls.size() >= 2, BoxRun.WAIT));

            assertEquals("[itvaccount=user+01&mac=00e0fc123456]", eds.queries.toString());
            assertEquals("[1:com.huawei.iptv.stb,stb01,xmpp.box.test,key01,box.test, 5:xmpp-1]",
                    BoxRun.xmpp.calls.toString());
            assertEquals("AuthSuccess", StbConfig.getValue(activity.getContentResolver(), "authStatus"));

            // a phone's getAppState is answered on the EDS connection
            IXMPPCallback.Stub.asInterface(BoxRun.xmpp.callbacks.get(0)).xmppMessageArrived("xmpp-1", "phone@x", "stb",
                    "{\"action\":\"getAppState\",\"stateType\":\"playerVolume\"}", "");
            assertTrue(BoxRun.xmpp.calls.get(2), BoxRun.xmpp.calls.get(2).startsWith("4:xmpp-1,phone@x,"));

            // an account the EDS doesn't hold: 404, no connection
            StbConfig.updata(activity.getContentResolver(), "Iptv.AccountID", "user 02");
            activity.getIPTVEpg().shareData("authStatus", "AuthSuccess");
            assertTrue(BoxRun.runUntil(() -> eds.queries.size() == 2, BoxRun.WAIT));
            BoxRun.runUntil(() -> false, 1500);
            assertEquals("itvaccount=user+02&mac=00e0fc123456", eds.queries.get(1));
            assertEquals(3, BoxRun.xmpp.calls.size());
        }
    }

    @Test
    public void edsFailureLeavesXmppAloneAndAuthFailureIsKept() throws Exception {
        IPTVAPPActivity activity = BoxRun.start(Map.of("summary/Iptv.AccountID", "user01",
                "stbconfig/Device.X_CTC_IPTV.XMPP", "127.0.0.1:1"));
        activity.getIPTVEpg().shareData("authStatus", "AuthSuccess");
        BoxRun.runUntil(() -> false, 1500);
        assertTrue(BoxRun.xmpp.calls.isEmpty());

        activity.getIPTVEpg().shareData("authStatus", "AuthTimeout");
        assertTrue(activity.getIPTVEpg().authFailed);
    }

    @Test
    public void authStatusBroadcastGoesOutOnlyWhenTheStatusChanges() throws Exception {
        IPTVWebView epg = BoxRun.start(Map.of()).getIPTVEpg();
        epg.sendAuthChangeBroadcast("auth", "AuthSuccess", "0", "OK");
        Intent sent = lastBroadcast();
        assertEquals(IPTVWebView.ACTION, sent.getAction());
        assertEquals("等待认证", sent.getStringExtra("oldStatus"));
        assertEquals("AuthSuccess", sent.getStringExtra("newStatus"));
        int count = shadowOf(app).getBroadcastIntents().size();
        epg.sendAuthChangeBroadcast("auth", "AuthSuccess", "0", "OK");
        assertEquals(count, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void launchersLocalAppsVolumeAndMute() throws Exception {
        IPTVWebView epg = BoxRun.start(Map.of()).getIPTVEpg();
        shadowOf(app).clearNextStartedActivities();

        epg.goHome();
        Intent home = nextActivity();
        assertEquals("com.huawei.iptv.launcher", home.getComponent().getPackageName());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        epg.popUpLauncher();
        assertEquals("com.huawei.iptv.launcher", nextActivity().getComponent().getPackageName());
        epg.startLocalApp("com.huawei.launcher", "com.huawei.launcher.Launcher");
        assertEquals("com.huawei.launcher.Launcher", nextActivity().getComponent().getClassName());

        epg.setVolume(-5);
        assertEquals(0, epg.getVolume());
        epg.setSystemVolume(30);
        epg.mute(1);
        assertEquals(30, epg.getSystemVolume());
        assertEquals(1, epg.isMute());
    }

    @Test
    public void closeAndSwitchAppRestartsIntoTheAppAndCloseAppAsksToRestart() throws Exception {
        IPTVWebView epg = BoxRun.start(Map.of()).getIPTVEpg();
        epg.closeAndSwitchApp("com.huawei.launcher", "com.huawei.launcher.Launcher");
        Intent restart;
        do {
            restart = shadowOf(app).getNextStartedService();
        } while (restart.getComponent() == null);
        assertEquals(IPTVRestartService.class.getName(), restart.getComponent().getClassName());
        assertEquals("com.huawei.launcher.Launcher", restart.getStringExtra("className"));

        HandlerThread browser = new HandlerThread("hwb");
        browser.setDaemon(true); // closeApp spins until the player exits: a failure must not keep the JVM alive
        browser.start();
        new Handler(browser.getLooper()).post(epg::closeApp);
        assertTrue(BoxRun.runUntil(() -> ShadowDialog.getLatestDialog() != null, BoxRun.WAIT));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.huawei.iptv.stb.canrestart".equals(i.getAction())));
        // the browser thread is still showing the dialog (adding its window): it ends before the next test adds windows
        browser.quitSafely();
        browser.join(10000);
        assertFalse(browser.isAlive());
    }

    @Test
    public void kuyunHearsTheChannelFromTheBrowser() throws Exception {
        IPTVWebView epg = BoxRun.start("GDDX_EC6108V8", Map.of()).getIPTVEpg();
        assertEquals((Object) 0, ReflectionHelpers.callInstanceMethod(epg, "hmwCallIptv",
                ClassParameter.from(String.class, "{\"Function\":\"channelInfo\",\"channelName\":\"CCTV-1\",\"channelNum\":\"1\"}"),
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, 0)));
        BoxRun.runUntil(() -> "com.tv.TV_CHANGED".equals(lastBroadcast().getAction()), BoxRun.WAIT);
        assertEquals("CCTV-1:1", lastBroadcast().getStringExtra("channelInfo"));
    }

    @Test
    public void javaAppManagerStartsAppsAndSendsBroadcasts() throws Exception {
        IPTVAPPActivity activity = BoxRun.start(Map.of());
        // the engine's app manager, made as Hwbwebview.Init makes it for the page's scripts
        Object manager = ReflectionHelpers.callConstructor(Class.forName("android.webkit.JavaAppManager"),
                ClassParameter.from(Context.class, activity.getIPTVEpg().getContext()));
        shadowOf(app).clearNextStartedActivities();

        assertEquals((Object) false, call(manager, "isAppInstalled", "com.huawei.nothing"));
        assertEquals((Object) 1, call(manager, "startAppByName", "com.huawei.launcher", "from-epg"));
        assertEquals("from-epg", nextActivity().getStringExtra("arg"));
        assertEquals((Object) 0, call(manager, "startAppByName", "com.huawei.nothing", "x"));
        call(manager, "startAppByIntent", "{\"action\":\"a.VIEW\",\"appName\":\"com.huawei.launcher\","
                + "\"className\":\"com.huawei.launcher.Launcher\",\"extra\":[{\"name\":\"k\",\"value\":\"v\"}]}");
        Intent byIntent = nextActivity();
        assertEquals("com.huawei.launcher.Launcher", byIntent.getComponent().getClassName());
        assertEquals("v", byIntent.getStringExtra("k"));
        assertEquals((Object) 1, call(manager, "startActivityByIntent",
                "{\"intentMsg\":\"m\",\"intentType\":0,\"appName\":\"com.huawei.launcher\",\"arg\":\"Launcher\"}"));
        assertEquals("m", nextActivity().getStringExtra("intentMsg"));
        assertEquals((Object) 1, call(manager, "startActivityByIntent",
                "{\"intentType\":0,\"appName\":\"com.huawei.launcher\",\"arg\":\"Launcher\"}"));
        assertEquals("com.huawei.launcher.Launcher", nextActivity().getComponent().getClassName());
        assertEquals((Object) 0, call(manager, "startActivityByIntent", "{\"intentMsg\":\"m\",\"intentType\":2,\"appName\":\"a\"}"));

        call(manager, "sendBroadcastByIntent", "{\"action\":\"com.tv.X\",\"extra\":[{\"name\":\"k\",\"value\":\"v\"}]}");
        assertEquals("v", lastBroadcast().getStringExtra("k"));
        assertEquals((Object) 0, call(manager, "installApp", "http://127.0.0.1/app.apk"));
        assertEquals("com.huawei.iptv.installapp", lastBroadcast().getAction());
        assertEquals("http://127.0.0.1/app.apk", lastBroadcast().getStringExtra("url"));
    }

    private static Object call(Object target, String method, String... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = ClassParameter.from(String.class, args[i]);
        }
        return ReflectionHelpers.callInstanceMethod(target, method, params);
    }
}
