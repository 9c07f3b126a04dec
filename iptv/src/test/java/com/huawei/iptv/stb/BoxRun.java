package com.huawei.iptv.stb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.huawei.iptv.host.BoxApps;
import com.huawei.iptv.host.StbHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Starts the player on the stand-in box the way its launcher does, and watches its windows. */
final class BoxRun {

    /** The other box apps of the current run. */
    static BoxApps.XmppClient xmpp;
    static BoxApps.DlnaRenderer dlna;
    static BoxApps.Multiscreen multiscreen;
    /** The player's own XMPP callback binder, as the system bound it. */
    static IBinder xmppCallback;

    /** The waits for the player's own work allow thirty seconds, so a loaded machine doesn't fail them. */
    static final long WAIT = 30000;

    private BoxRun() {
    }

    static IPTVAPPActivity start(Map<String, String> config) throws Exception {
        return start("DXJC_EC6108V8", config);
    }

    /** A fresh player process on a box of that build office holding the stbconfig rows ("table/name"). */
    static IPTVAPPActivity start(String office, Map<String, String> config) throws Exception {
        endLastPlayer();
        StbHost.setUp(config);
        xmpp = BoxApps.serve("com.huawei.stb.xmpp.IXMPPService", new BoxApps.XmppClient());
        dlna = BoxApps.serve("com.huawei.iptv.stb.DLNATEST", new BoxApps.DlnaRenderer());
        multiscreen = BoxApps.serve("com.huawei.iptv.vihome.MULTISCREEN", new BoxApps.Multiscreen());
        xmppCallback = BoxApps.serveOwn("com.huawei.iptv.stb.action.XMPP").onBind(null);
        BoxApps.serveOwn("com.huawei.iptv.stb.dlna.ISyncToScreen");
        BoxApps.installLauncher("com.huawei.launcher");
        BoxApps.installLauncher("com.huawei.iptv.launcher");
        ShadowSystemProperties.override("ro.build.office", office);
        ReflectionHelpers.setStaticField(IPTVManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AreaSpecialProperties.class, "instance", null);
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return (IPTVAPPActivity) Robolectric.buildActivity(cls, main).setup().get();
    }

    /**
     * The last run's player process is gone: its threads have ended, nothing of it waits on the main looper,
     * and the statics a fresh process starts with are back. Robolectric keeps one sandbox (its statics, main
     * looper and window manager) for all tests, so a player thread left running acts in the next test.
     */
    static void endLastPlayer() throws InterruptedException {
        IPTVAPPActivity last = IPTVAPPActivity.instance;
        Thread events = null;
        if (last != null) {
            ReflectionHelpers.setField(last, "needStopThread", true); // the startup thread stops
            last.isMask = false; // the mask watcher stops
            if (last.getIPTVEpg() != null) {
                last.getIPTVEpg().authFailed = true; // the startup thread leaves its wait for the authentication
            }
            events = ReflectionHelpers.getField(last, "eventThread");
        }
        long deadline = System.currentTimeMillis() + 20000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // the player's own threads are its (and its services') anonymous Thread subclasses, and the browser's
            if (t != events && !t.getClass().getName().startsWith("com.huawei.iptv.")) {
                continue;
            }
            while (t.isAlive() && System.currentTimeMillis() < deadline) {
                t.interrupt(); // cuts its sleeps short
                t.join(20);
            }
            if (t.isAlive()) {
                throw new IllegalStateException("the last player's thread " + t + " does not end");
            }
        }
        if (last != null) {
            last.handler.removeCallbacksAndMessages(null);
            if (last.getIPTVManager() != null) {
                Handler manager = ReflectionHelpers.getField(last.getIPTVManager(), "mgrHandler");
                if (manager != null) {
                    manager.removeCallbacksAndMessages(null);
                }
            }
        }
        IPTVAPPActivity.instance = null;
        ReflectionHelpers.setStaticField(IPTVAPPActivity.class, "restartTimes", 0);
        ReflectionHelpers.setStaticField(IPTVWebView.class, "iptvExit", false);
        ReflectionHelpers.setStaticField(IPTVBroadcastReceiver.class, "iptvExit", false);
        ReflectionHelpers.setStaticField(IPTVBroadcastReceiver.class, "getIPFailed", false);
    }

    /** Runs the main looper, as the box's UI thread would, until done or the time is up. */
    static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // counted in steps: the clock of instrumented code is Robolectric's and stands still
        for (long step = 0; step < millis / 20; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Starts the player and waits until it has hidden the startup overlay. */
    static IPTVAPPActivity ready(String office, Map<String, String> config) throws Exception {
        IPTVAPPActivity activity = start(office, config);
        runUntil(() -> window(AdvertiseImageView.class) == null, WAIT);
        return activity;
    }

    static <T extends View> T window(Class<T> type) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** The texts shown in all windows, top window last. */
    static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            collect(v, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
