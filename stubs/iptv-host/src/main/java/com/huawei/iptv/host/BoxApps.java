// Stand-ins for the other apps and servers on the box that the player talks to: the XMPP client, the multiscreen (phone) service, the DLNA renderer, the launchers and the operator's EDS server (on loopback).
package com.huawei.iptv.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class BoxApps {

    private BoxApps() {
    }

    /** A box app's binder: answers the calls the player makes and records them as "code:args". */
    public abstract static class App extends Binder {
        public final List<String> calls = new CopyOnWriteArrayList<>();

        /** Binders the player handed over (callbacks), last one last. */
        public final List<IBinder> callbacks = new CopyOnWriteArrayList<>();

        private final String descriptor;

        App(String descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            data.enforceInterface(descriptor);
            StringBuilder args = new StringBuilder();
            answer(code, data, reply, args);
            calls.add(code + ":" + args);
            return true;
        }

        String read(Parcel data, StringBuilder args) {
            String s = data.readString();
            args.append(args.length() == 0 ? "" : ",").append(s);
            return s;
        }

        abstract void answer(int code, Parcel data, Parcel reply, StringBuilder args);
    }

    /** The XMPP client service (com.huawei.stb.xmpp.IXMPPService): one connection "xmpp-1". */
    public static class XmppClient extends App {
        public XmppClient() {
            super("com.huawei.stb.xmpp.IXMPPService");
        }

        @Override
        void answer(int code, Parcel data, Parcel reply, StringBuilder args) {
            int strings = code == 1 ? 5 : code == 4 ? 3 : 1;
            for (int i = 0; i < strings; i++) {
                read(data, args);
            }
            if (code == 5 || code == 6) {
                callbacks.add(data.readStrongBinder());
            }
            reply.writeNoException();
            reply.writeString(code == 1 ? "xmpp-1" : "0");
        }
    }

    /** The multiscreen service (com.huawei.iptv.remote.framework.IVihomeMultiscreen). */
    public static class Multiscreen extends App {
        public Multiscreen() {
            super("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        }

        @Override
        void answer(int code, Parcel data, Parcel reply, StringBuilder args) {
            read(data, args);
            if (code == 3) {
                callbacks.add(data.readStrongBinder());
            } else if (code == 5 || code == 6) {
                args.append(',').append(data.readInt());
            } else if (code == 11) {
                read(data, args);
                read(data, args);
                read(data, args);
            }
            reply.writeNoException();
            if (code == 11) {
                reply.writeInt(0);
            }
        }
    }

    /** The DLNA renderer's sync service (com.huawei.iptv.stb.dlna_sync.ISyncServices). */
    public static class DlnaRenderer extends App {
        public DlnaRenderer() {
            super("com.huawei.iptv.stb.dlna_sync.ISyncServices");
        }

        @Override
        void answer(int code, Parcel data, Parcel reply, StringBuilder args) {
            read(data, args);
            if (code == 1) {
                read(data, args);
            } else {
                callbacks.add(data.readStrongBinder());
            }
            reply.writeNoException();
        }
    }

    /** Makes a box app reachable by bindService with this action. */
    public static <T extends App> T serve(String action, T app) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action), new ComponentName("com.huawei.stb.host", action), app);
        return app;
    }

    /** Serves one of the player's own services for its manifest action, as the system binds it. */
    public static Service serveOwn(String action) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        Service service = Robolectric.buildService(
                Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action), new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name),
                service.onBind(intent));
        return service;
    }

    /** Installs a launcher app with a MAIN/LAUNCHER activity. */
    public static ComponentName installLauncher(String packageName) {
        ComponentName home = new ComponentName(packageName, packageName + ".Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);
        return home;
    }

    /**
     * The operator's EDS server on a free loopback port: getXmppInfo.jsp answers, from its table of accounts
     * (itvaccount to the lines of its XMPP parameters), the query's itvaccount, and 404 for one it doesn't hold.
     */
    public static class EdsServer implements AutoCloseable {
        public final List<String> queries = new CopyOnWriteArrayList<>();

        private final HttpServer server;

        public EdsServer(Map<String, String> accounts) throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/EDS/jsp/getXmppInfo.jsp", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                queries.add(query);
                String account = query.replaceAll("^(.*&)?itvaccount=([^&]*).*$", "$2");
                String reply = accounts.get(URLDecoder.decode(account, StandardCharsets.UTF_8));
                byte[] body = (reply == null ? "no such account" : reply).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }

        /** host:port, the value the box keeps in Device.X_CTC_IPTV.XMPP. */
        public String address() {
            return "127.0.0.1:" + server.getAddress().getPort();
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
