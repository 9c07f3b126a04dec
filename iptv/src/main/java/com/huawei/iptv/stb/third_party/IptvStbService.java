/*
 * A bound service that exposes IIptvStbService and forwards its calls to an IPTV activity held in
 * a static field. The activity must first be stored with setIptvInstance; until then key events
 * are dropped and the account query returns null.
 */
package com.huawei.iptv.stb.third_party;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.huawei.iptv.stb.IPTVAPPActivity;

public class IptvStbService extends Service
{

    /**
     * Every binder returned from onBind shares this field, which is null until setIptvInstance is
     * called.
     */
    public static IPTVAPPActivity sIptvInstance;
    
    public static void setIptvInstance(IPTVAPPActivity iptvInstance){
        sIptvInstance = iptvInstance;
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new stub, but all of them read the same static activity.
        return new IptvStbServiceImpl();
    }

    public class IptvStbServiceImpl extends IIptvStbService.Stub
    {

        public void sendKeyToIPTV(int type, int keyCode) throws RemoteException
        {
            Log.d("IPTV", "sendKeyToIPTV keyCode:" + keyCode);
            
            // Only key-down requests reach the activity; other actions, or a call made before an
            // instance is set, are ignored without an error.
            if (sIptvInstance != null && KeyEvent.ACTION_DOWN == type){
                long eventTime = SystemClock.uptimeMillis();
                // Builds a key-down event that uses the current uptime as both the down time and
                // the event time, with no repeat, no meta state and device id -1, flagged as
                // coming from the system.
                KeyEvent keyEvent = KeyEvent.obtain(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                    keyCode, 0, 0, -1, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_CLASS_BUTTON
                        | InputDevice.SOURCE_KEYBOARD, null);
                sIptvInstance.onKeyDown(keyCode, keyEvent);
            } 
        
        }
        
        
        public String getUserAccountFromIPTV()
        {
            if (sIptvInstance == null){
                Log.d("IPTV", "getUserAccountFromIPTV return null");
                return null;
            }
            // Returns the activity's mIptvAccount as it stands at call time, which may itself be
            // null.
            return sIptvInstance.mIptvAccount;
            
        }

    }

}
