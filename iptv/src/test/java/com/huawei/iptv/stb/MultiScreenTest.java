package com.huawei.iptv.stb;

import com.huawei.iptv.host.ShadowIPTVManager;
import com.huawei.iptv.remote.framework.VihomeMultiscreenListener;
import com.huawei.iptv.security.utils.Utils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest {

    @After
    public void endPlayer() throws InterruptedException {
        BoxRun.endLastPlayer();
    }

    private static final String IPTV = "huawei.vihome.iptv";

    @Test
    public void registersWithTheMultiscreenServiceAndAnswersThePhone() throws Exception {
        BoxRun.start(Map.of("summary/Iptv.AccountID", "user01", "summary/Iptv.Password", Utils.encodeAES("pass123")));
        Robolectric.buildService(IPTVMultiScreenService.class).create().startCommand(0, 1);
        assertTrue(BoxRun.multiscreen.calls.toString(), BoxRun.runUntil(() -> BoxRun.multiscreen.calls.contains("5:com.huawei.iptv.stb,8"), BoxRun.WAIT));
        assertTrue(BoxRun.multiscreen.calls.contains("3:com.huawei.iptv.stb"));
        VihomeMultiscreenListener phone = VihomeMultiscreenListener.Stub.asInterface(
                BoxRun.multiscreen.callbacks.get(BoxRun.multiscreen.callbacks.size() - 1));

        JSONObject sub = new JSONObject(phone.getInfoFromApp(IPTV, "{\"action\":\"getSubInfo\",\"EncryToken\":\"T1\","
                + "\"deviceID\":\"D1\",\"ipAddress\":\"127.0.0.1\",\"macAddress\":\"M1\",\"random\":\"7\"}"));
        assertEquals("getSubInfo", sub.getString("respondAction"));
        assertEquals("user01", sub.getString("userID"));
        assertTrue(sub.getString("encryptedPassword").matches("([0-9A-F]{32})+"));

        assertTrue(phone.getInfoFromApp(IPTV, "{\"action\":\"getAppState\",\"stateType\":\"playerState\"}")
                .contains("\"playBackState\":1"));
        assertEquals("{\"serviceLogon\":1}", phone.getInfoFromApp(IPTV, "{\"action\":\"getAppState\",\"stateType\":\"appState\"}"));

        // a function call without its type is dropped, and the player goes on with the next ones
        phone.sendInfoToApp(IPTV, "{\"action\":\"functionCall\"}", "");
        BoxRun.runUntil(() -> false, 60);
        String play = "{\"action\":\"functionCall\",\"functionType\":\"startPlay\",\"mediaCode\":\"c1\"}";
        String volume = "{\"action\":\"eventInfo\",\"eventType\":\"setVolume\",\"newVolume\":\"20\"}";
        for (String message : new String[] { play, volume,
                "{\"action\":\"getAppState\",\"stateType\":\"inputSate\",\"elementID\":\"3\"}" }) {
            phone.sendInfoToApp(IPTV, message, "");
            BoxRun.runUntil(() -> false, 60);
        }
        assertTrue(ShadowIPTVManager.calls.contains("exchangeData(20," + play + ",functionCall,startPlay)"));
        assertTrue(ShadowIPTVManager.calls.contains("exchangeData(22," + volume + ",eventInfo,setVolume)"));
        assertTrue(ShadowIPTVManager.calls.contains("postEvent({\"type\":\"EVENT_TXT_GET\",\"elementID\":3})"));
    }
}
