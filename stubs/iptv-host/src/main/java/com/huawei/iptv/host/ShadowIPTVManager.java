// Stand-in for the box's IPTV middleware (libhmw*) behind IPTVManager's natives: it starts, reports the EPG authentication once started, and records what the player hands it.
package com.huawei.iptv.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.huawei.iptv.stb.IPTVManager", isInAndroidSdk = false)
public class ShadowIPTVManager {

    private static volatile boolean started;

    /** Calls the player made into the middleware, as "name(arg,...)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void reset() {
        started = false;
        calls.clear();
    }

    private static String record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ",").append(args[i]);
        }
        String call = sb.append(')').toString();
        calls.add(call);
        return call;
    }

    @Implementation
    protected int nativeStartIPTVMiddleWare() {
        record("start");
        started = true;
        return 0;
    }

    @Implementation
    protected int nativeExitIPTVMiddleWare() {
        record("exit");
        started = false;
        return 0;
    }

    // the box logs in to the EPG server as soon as the middleware runs
    @Implementation
    protected int nativeGetAuthFlag() {
        return started ? 1 : 0;
    }

    @Implementation
    protected void native_HMW_rckey_input(int type, int event, int p1, int p2) {
        record("rckey", type, event, p1, p2);
    }

    // getAppState (27) answers with the player state, the rest with "0"
    @Implementation
    protected String native_exchangeData(int type, String json, String action, String subject) {
        record("exchangeData", type, json, action, subject);
        return type == 27 ? "{\"respondAction\":\"getAppState\",\"stateType\":\"" + subject
                + "\",\"playBackState\":1,\"volume\":30}" : "0";
    }

    @Implementation
    protected String native_getPlayerStatus(String jid) {
        record("getPlayerStatus", jid);
        return "{\"serviceLogon\":1}";
    }

    @Implementation
    protected void nativePostEvent(String event) {
        record("postEvent", event);
    }

    @Implementation
    protected String native_getEpgchannelList() {
        record("getEpgchannelList");
        return "[{\"UserChannelID\":\"1\",\"ChannelName\":\"CCTV-1\"}]";
    }

    @Implementation
    protected String native_trickPlay(int player, int mode, int abscissa, int ordinate) {
        return record("trickPlay", player, mode, abscissa, ordinate);
    }

    @Implementation
    protected String native_creatPlayer(int player, String url) {
        return record("creatPlayer", player, url);
    }

    @Implementation
    protected String natvie_getPosition(int player) {
        return record("getPosition", player);
    }

    @Implementation
    protected String native_setVolume(int player, int volume) {
        return record("setVolume", player, volume);
    }

    @Implementation
    protected String native_setMute(int mute) {
        return record("setMute", mute);
    }

    @Implementation
    protected static void native_NetworkStateChange(int state) {
        record("networkStateChange", state);
    }
}
