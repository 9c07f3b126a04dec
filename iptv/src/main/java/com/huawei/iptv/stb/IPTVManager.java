/*
 * Java front end to native middleware libraries that loadHMWLibrary loads, kept as a lazily
 * created singleton. Lifecycle requests arrive as MGR_MSG_* codes through sendEmptyMessage or
 * sendMessage and are handled by MgrHandler on the looper of the thread that first called
 * getInstance. The handler moves iIPTVState from -1 (never started) through READY, PLAY and PAUSE,
 * or to DESTROY. startIPTVSuccess remembers whether native startup succeeded so that repeated
 * starts can skip it, and a MidWareEventListener is told of success or failure. The other methods
 * mostly log and forward key, event, presence and data-exchange calls to native code, and
 * exchangeData can relay results over the activity's XMPP service.
 */
package com.huawei.iptv.stb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

public class IPTVManager {
    private static IPTVManager instance = null;

    private static String TAG = "IPTVAPP_IPTVManager";

    private static final int HWM_OK = 0;

    private static final int HWM_FAULT = -1;

    // iptv manager message flag
    public static final int MGR_MSG_BASE = 0;

    public static final int MGR_MSG_CHECK_NETWORK = MGR_MSG_BASE + 1;

    public static final int MGR_MSG_STARTIPTV = MGR_MSG_BASE + 2;

    public static final int MGR_MSG_RESUMEIPTV = MGR_MSG_BASE + 3;

    public static final int MGR_MSG_PAUSEIPTV = MGR_MSG_BASE + 4;

    public static final int MGR_MSG_DESTROYIPTV = MGR_MSG_BASE + 5;

    public static final int MGR_MSG_RE_AUTHENTICATE = MGR_MSG_BASE + 6;

    // iptv state
    public int iIPTVState = -1;

    /**
     * Resulting values: BASE -1 (initial), DESTROY 0, READY 1, PLAY 2, PAUSE 3. Checks of the form
     * state < READY therefore treat both never-started and destroyed as not ready.
     */
    public static final int IPTV_STATE_BASE = -1;

    public static final int IPTV_STATE_READY = IPTV_STATE_BASE + 2;

    public static final int IPTV_STATE_PLAY = IPTV_STATE_BASE + 3;

    public static final int IPTV_STATE_PAUSE = IPTV_STATE_BASE + 4;

    public static final int IPTV_STATE_DESTROY = IPTV_STATE_BASE + 1;

    // MiddleWare Event listener
    private MidWareEventListener mMidWareEventListener = null;

    /**
     * Used by the handler for foreground checks, resources and the XMPP service; the start-failure
     * dialog and exchangeData use it without a null check.
     */
    public static IPTVAPPActivity sIptvInstance = null;

    private Handler mgrHandler = null;

    private Context mContext = null;
    
    private IPTVVideoView mIptvVideoView = null;

    /**
     * Never reassigned in this class, so exchangeData reports its failures as -1.
     */
    private int errorInt = -1;
    
    /**
     * Static, so it works without the singleton, but the native libraries must already be loaded
     * or the JNI call throws UnsatisfiedLinkError.
     */
    public static void networkStateChange(int state) {
    	Log.i(TAG, "Begin to call NetworkStateChange");
    	native_NetworkStateChange(state);
    	Log.i(TAG, "End to callNetworkStateChange");
    }
    
    public static void setIptvInstance(IPTVAPPActivity instance) {
        sIptvInstance = instance;
    }
    
    private static native void native_NetworkStateChange(int state);
    
    public static void updateNtpFailure() {
    	Log.i(TAG, "Begin to call UpdateNtpFailure");
    	native_UpdateNtpFailure();
    	Log.i(TAG, "End to UpdateNtpFailure");
    }
    
    public static native void native_IgmpLeave(String channelCode);
    
    private static native void native_UpdateNtpFailure();
    
    public static native void native_netMessageSend(int eventId);


    private IPTVManager(){
    	Log.i(TAG, "IPTVManager()");
    	Log.i(TAG, "elapsedRealtime:" + SystemClock.elapsedRealtime());
        // Handler(Callback) binds to the looper of the constructing thread, which is the first
        // caller of getInstance; that thread must have a Looper, and all MgrHandler work runs
        // there.
        mgrHandler = new Handler(new MgrHandler());     
    }

    public class MgrHandler implements Handler.Callback {
        public boolean handleMessage(Message msg) {
            Log.v(TAG, "In handleMessage.................................");
            switch (msg.what) {
            case MGR_MSG_STARTIPTV:
                // start iptv middleware
                Log.i(TAG, "MGR_MSG_STARTIPTV");
                // A start runs only from -1 or DESTROY (0); a start message while READY, PLAY or
                // PAUSE is ignored.
                if (iIPTVState < IPTV_STATE_READY) {
                    int startRet = startIPTV();
                    if (startRet == HWM_OK) {
                        iIPTVState = IPTV_STATE_READY;
                        if(null != sIptvInstance){
                            Log.d(TAG, "IPTVAPPActivity.isForeGround is " +
                            		sIptvInstance.isForeGround());
                        	// If the activity has left the foreground by the time startup
                        	// finishes, the new session is paused at once, so the state goes from
                        	// READY to PAUSE.
                        	if (!sIptvInstance.isForeGround())
                        		pauseIPTV();
                        }
                    }
                    else {
                        // On failure the state stays below READY, so a later start message
                        // retries. The dialog puts the native error code into its message and
                        // finishes the activity on OK, which requires mContext to be an Activity.
                        new AlertDialog.Builder((Activity)mContext).setTitle(
                        sIptvInstance.getResources().getString(R.string.notice))
                        .setMessage(sIptvInstance.getResources().getString(R.string.init_iptv_exce,
                        startRet))
                        .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                int whichButton)
                            {
                                ((Activity)mContext).finish();
                            }
                        }).show();
                    }
                }
                break;
                
            case MGR_MSG_RESUMEIPTV:
                Log.i(TAG, "MGR_MSG_RESUMEIPTV"); 
                // Resume is allowed from READY, PLAY or PAUSE; resumeIPTV already sets PLAY, so
                // the next assignment only repeats it.
                if (iIPTVState >= IPTV_STATE_READY) {
                    resumeIPTV();
                    iIPTVState = IPTV_STATE_PLAY;
                }
                break;
                
            case MGR_MSG_PAUSEIPTV:
                Log.i(TAG, "MGR_MSG_PAUSEIPTV");
                Log.d(TAG, "=====pauseIptv=======");   

                // pauseIPTV repeats this guard itself and then sets PAUSE.
                if (!(iIPTVState < IPTV_STATE_READY)) {
                    pauseIPTV();
                }
                break;
            case MGR_MSG_DESTROYIPTV:
                Log.i(TAG, "MGR_MSG_DESTROYIPTV");
                // The state is set below READY before the native exit so that later pause or
                // resume messages are ignored; exitIPTV also resets startIPTVSuccess so the next
                // start runs native startup again.
                iIPTVState = IPTV_STATE_DESTROY;
                exitIPTV();
                ((Activity) mContext).finish();
                break;
            case MGR_MSG_RE_AUTHENTICATE:
            	Log.i(TAG, "MGR_MSG_RE_AUTHENTICATE");
            	reAuthenticate();
            	break;
            default:
                break;
            }

            // Returning true marks every code, including unknown ones, as handled.
            return true;
        }
    }

    public void sendEmptyMessage(int msg) {
        if (mgrHandler == null) {
        	Log.i(TAG, "Handler is null in IPTV Manager, sendEmptyMessage");
        } else {
	        // Processing is asynchronous: the work happens later on the handler's thread, not
	        // before this returns.
	        mgrHandler.sendEmptyMessage(msg);
        }
    }
    
    public void sendMessage(Message msg) {
    	if (mgrHandler == null) {
    		Log.i(TAG, "Handler is null in IPTV Manager, sendMessage");
    	} else {
    		mgrHandler.sendMessage(msg);
    	}
    }

    /**
     * synchronized keeps concurrent first callers from creating two instances, each with its own
     * handler.
     */
    public static synchronized IPTVManager getInstance() {
    	Log.i(TAG, "NEW IPTVMANGER getInstance");
        if (instance == null) {
            instance = new IPTVManager();
        }

        return instance;
    }

    public static void loadHMWLibrary() {
        Log.d(TAG, "loadHMWLibrary --1--");
        // System.loadLibrary throws UnsatisfiedLinkError for a missing library and this method
        // does not catch it; none of the native methods here can run until these loads succeed.
        System.loadLibrary("apkproxy");
        System.loadLibrary("hmwhal");
        System.loadLibrary("hmwutility");
        System.loadLibrary("hmwmgmt");
        System.loadLibrary("hmwconfigclient");
        System.loadLibrary("hmw");
        System.loadLibrary("hmw_jni_iptv");
        Log.d(TAG, "loadHMWLibrary --2--");
    }

    public void setContext(Context context) {
        mContext = context;
    }
    
    public void setVideoView(IPTVVideoView mVideoView) {
    	mIptvVideoView = mVideoView;
    	Log.i(TAG, "setVidoView over");
    }

    public int startIPTV() {
    	Log.i(TAG, "now startIPTV(0)");
    	Log.i(TAG, "elapsedRealtime:" + SystemClock.elapsedRealtime());
        return startIPTV(0);
    }

    public int startIPTV(int flag) {
        // Returns -1 if the singleton has never been created.
        if (instance == null) {
            return -1;
        }
        
        Log.i(TAG, "now nativeStartIPTVMiddleWare " + flag);
        Log.i(TAG, "elapsedRealtime:" + SystemClock.elapsedRealtime());
        
        // startIPTVSuccess 0 means an earlier native start succeeded. With flag 0 the native call
        // is then skipped, the listener is told again and 0 is returned. Any nonzero flag forces a
        // new native start.
        int ret = 0;
        
        // if middleware started, just call MidWareEventListener
        if (startIPTVSuccess == 0 && flag == 0) {
            if (mMidWareEventListener != null)
                mMidWareEventListener.onMidWareCreated();
            return ret;
        }

        Log.i("weiwei", "go to nativeStartIPTVMiddleWare");
        ret = nativeStartIPTVMiddleWare();

        if (ret == HWM_OK) {
            startIPTVSuccess = 0;
            if (mMidWareEventListener != null)
                mMidWareEventListener.onMidWareCreated();
        }
        else {
            startIPTVSuccess = ret;
            if (mMidWareEventListener != null)
                mMidWareEventListener.onMidWareCreatedFailed();
        }

        // Returns 0 on success or the native error code, which stays in startIPTVSuccess so that
        // the next flag-0 start retries the native call instead of skipping it.
        return startIPTVSuccess;
    }

    public int exitIPTV() {
    	Log.i(TAG, "now nativeExitIPTVMiddleWare()");
    	Log.i(TAG, "elapsedRealtime:" + SystemClock.elapsedRealtime());
        // Setting -1 here makes the next startIPTV call native startup instead of only notifying
        // the listener.
        startIPTVSuccess = -1;
        return nativeExitIPTVMiddleWare();
    }
    
    public int pauseIPTV() {
    	// For example, state -1 returns -1 without touching the video view, while PAUSE (3) passes
    	// the guard and pauses again; setVideoView must have been called before this point.
    	if (iIPTVState < IPTV_STATE_READY) {
            return -1;
        }
    	
    	iIPTVState = IPTV_STATE_PAUSE;
    	
    	Log.i(TAG, "now nativeSaveIPTVPlayStatus()");
    	Log.i(TAG, "elapsedRealtime:" + SystemClock.elapsedRealtime());
        // The video view is paused first, then the middleware, and the result of saving the play
        // status becomes the return value.
        mIptvVideoView.mpPause();
        nativePauseIPTVMiddleWare();
        
        return nativeSaveIPTVPlayStatus();
    }
    
    public int resumeIPTV() {
    	Log.i(TAG, "now nativeSaveIPTVPlayStatus()");
    	Log.i(TAG, "elapsedRealtime:" + SystemClock.elapsedRealtime());
    	
        if (iIPTVState < IPTV_STATE_READY) {
            return -1;
        }

        // The state reads PLAY before the native calls run, whatever they return.
        iIPTVState = IPTV_STATE_PLAY;
        
        mIptvVideoView.mpResume();
        nativeResumeIPTVMiddleWare();

        return nativeResumeIPTVPlayStatus();
    }
    
    public int getIptvState() {
        return iIPTVState;
    }
    
    private static native int nativeClassInit();

    private native int nativeStartIPTVMiddleWare();

    private native int nativeExitIPTVMiddleWare();
    
    private native void nativePauseIPTVMiddleWare();
    
    private native void nativeResumeIPTVMiddleWare();
    
    private native int nativeSaveIPTVPlayStatus();
    
    private native int nativeResumeIPTVPlayStatus();

    private native void nativePostEvent(String eventString);
    
    public native void native_setPowerOff(boolean turnOff);
    
    public native String native_getEpgchannelList();
    
    public native String native_setVolume(int currentLevel, int spacing);
    
    public native String native_setMute(int status);
    
    public native String native_PresenceChanged(int status);
    
    public native String native_getPlayerStatus(String jid);
    
    public native String native_exchangeData(int type, String json, String action, String subject);
    
    public native String native_creatPlayer(int playAction, String programInfo);
    
    public native String native_trickPlay(int action, int rate, int abscissa, int ordinate);
    
    public native String natvie_getPosition(int isEnd);
    
    public native int native_setIPTVServiceType(String serviceType);

    private native void native_HMW_rckey_input(int type, int event, int p1, int p2);

    private native void native_set_iptv_testflag(int flag);
    
    private native int nativeGetSetupProcess();
    
    private native int nativeGetAuthFlag();

    private native void native_re_authenticate();

    private native void nativeNotifyUnhandledKey(int event, int type);
    
    
    public void notifyUnhandledKey(int keyCode, int keyDownEvent) {
    	Log.i(TAG, "Begin to call notifyUnhandledKey");
    	nativeNotifyUnhandledKey(keyCode, keyDownEvent);
    	Log.i(TAG, "End to call notifyUnhandledKey");
    }
    
    public void postEvent(String xmlString) {
    	Log.i(TAG, "Begin to call postEvent");
    	nativePostEvent(xmlString);
    	Log.i(TAG, "End to call postEvent");
    }

    public void setIPTVTestFlag(int flag) {
        Log.i(TAG, "Begin to call Native Set testFlag:" + flag);
        native_set_iptv_testflag(flag);
        Log.i(TAG, "End to call Native Set testFlag:" + flag);
    }

    public void rckey_input(int type, int event, int p1, int p2) {
    	Log.i(TAG, "rckey_input()" +
    			"type:" + type +
    			"event:" + event +
    			"p1:" + p1 +
    			"p2:" + p2);
    	Log.i(TAG, "elapsedRealtime:" + SystemClock.elapsedRealtime());
        native_HMW_rckey_input(type, event, p1, p2);
    }

    public int getAuthFlag() {
    	
    	Log.i(TAG, "Begin getAuthFlag-------------------------");
    	int ret = nativeGetAuthFlag();
    	Log.i(TAG, "End getAuthFlag-------------------------" + ret);
    	return ret;
    }
    
    public void reAuthenticate() {
    	
    	Log.i(TAG, "Begin reAuthenticate-------------------------");
    	native_re_authenticate();
    	Log.i(TAG, "End reAuthenticate-------------------------");
    }
    
    /**
     * Returns the native string unchanged; the initial empty string is always overwritten.
     */
    public String managerPresenceChanged(int presence) {
    	
    	String result = "";
    	
    	Log.i(TAG, "entrance of managerPresenceChanged type=" + presence);
    	
    	result = native_PresenceChanged(presence);
    	
    	Log.i(TAG, "result of managerPresenceChanged result=" + result);
    	
    	return result;
    }
    
    /**
     * When action is "getAppState" and subject is "playerState" or "playerVolume", the native
     * result string is sent to jid over the activity's XMPP service and 0 is returned. For any
     * other action the result must be a decimal integer string, which is parsed and returned.
     */
    public int exchangeData(int type, String jid, String dataXml, String action, String subject) {
    	String result = null;
    	
    	Log.i(TAG, "entrance of exchangeData, type is " + type + " jid is " + jid + " json is " + dataXml);
    	
    	result = native_exchangeData(type, dataXml, action, subject);
    	
    	// A null or empty native result, or a RemoteException while relaying, returns errorInt
    	// (-1).
    	if (null == result || result.equals("")) {
    		return errorInt;
    	} else {
    		if (action.equals("getAppState") 
    				&& subject.equals("playerState")) {
    			try {
    				sIptvInstance.xmppService.sendXMPPMessage(
    						sIptvInstance.getIPTVEpg().getXMPPHandler(), jid, result);
				} catch (RemoteException e) {
					Log.d(TAG,"remoteException");
					return errorInt;
				}
    		} else if (action.equals("getAppState") 
    				&& subject.equals("playerVolume")) {
    			try {
					sIptvInstance.xmppService.sendXMPPMessage(
							sIptvInstance.getIPTVEpg().getXMPPHandler(), jid, result);
				} catch (RemoteException e) {
					Log.d(TAG,"remoteException");
					return errorInt;
				}
    		} else {
    			return Integer.parseInt(result);
    		}
    	}
    	
    	return 0;
    }

    public void setMidWareEventListener(MidWareEventListener eventListener) {
    	Log.i(TAG, "setMidWareEventListener");
    	Log.i(TAG, "elapsedRealtime:" + SystemClock.elapsedRealtime());
        mMidWareEventListener = eventListener;
    }

    /**
     * -1 before any start and after exitIPTV, 0 after a successful native start, and otherwise the
     * last native error code.
     */
    public int startIPTVSuccess = -1;

    /**
     * Called synchronously from startIPTV on its calling thread, which is the handler thread when
     * startup comes through MGR_MSG_STARTIPTV.
     */
    public interface MidWareEventListener {
        void onMidWareCreated();

        void onMidWareCreatedFailed();
    }

}
