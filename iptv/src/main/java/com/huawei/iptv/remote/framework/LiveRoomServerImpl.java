/*
 * Bridges an app to a remote multiscreen service over Android binder IPC. The constructor binds by
 * intent action. The connection callback then registers the package name with a CallBackBinder and
 * subscribes to text-input and app-control system messages for whichever listeners exist. After
 * that the service calls the binder to push or pull data, and the binder routes each call by its
 * type string to the app, IPTV, OTT, voice-control or text listener. Listeners, the service proxy
 * and the package name are static, so every instance shares them, while the app-type filter list
 * and context belong to each instance.
 */
package com.huawei.iptv.remote.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomServerImpl extends LiveRoomServer {
    /**
     * Package name of the current context, used as the registration key for every service call;
     * set by the constructor and updateInstanceParameter.
     */
    private static String APP_NAME;
    private static IBinder mBinder;
    private static LiveRoomServerOttListener mOttListener;
    private static LiveRoomServerIptvListener mIptvListener;
    private static LiveRoomServerVoiceControlListener mVoiceControlListener;
    private static LiveRoomServerAppListener mAppListener;

    private static LiveRoomServerTextListener mTextListener;
    /**
     * System message id subscribed while a text listener is registered.
     */
    public static final int SYS_TEXT_INPUT = 3;

    // 系统控制事件的消息基准
    public static final int SYS_TERMINAL_CONNECTED = 0;
    public static final int SYS_TERMINAL_DISCONNECTED = 1;
    public static final int SYS_TERMINAL_HEARTBEAT = 2;
    public static final int SYS_VOICE_CONTROL = 4;
    public static final int SYS_OTT_CONTROL = 5;
    public static final int SYS_GESTURE_CONTROL = 6;
    public static final int SYS_MONITOR_CONTROL = 7;
    public static final int SYS_APP_CONTROL = 8;
    public static final int SYS_APP_GET_INFO = 9;
    /**
     * Alias for the highest system message id, 9.
     */
    public static final int SYS_MAX_NUMBER = SYS_APP_GET_INFO;
    private static final String TAG = "RemoteAppDemo";
    private static IVihomeMultiscreen mRemoteService;
    private static String state = "disconnect";
    /**
     * Callback stub handed to the service on register; replaced by each constructor call and
     * updateInstanceParameter, so the newest instance's stub is the one shared.
     */
    private static CallBackBinder mListener;
    /**
     * Shared by all instances. On connect it registers first and then subscribes only the message
     * ids that already have a listener, so listeners set before binding finished are picked up
     * here.
     */
    private static ServiceConnection serConn = new ServiceConnection() {//remote service 绑定相关
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i(TAG,"Attention: onServiceConnected() called");
            mRemoteService = IVihomeMultiscreen.Stub.asInterface(service);
            try {
                mRemoteService.register(APP_NAME, mListener);
                if(mTextListener != null){
                    mRemoteService.associateWithSystemMessage(APP_NAME, SYS_TEXT_INPUT);
                }
                // One app-control subscription is shared by the OTT, voice, IPTV and app
                // listeners.
                if (mOttListener != null || mVoiceControlListener != null || mIptvListener != null || mAppListener != null) {
                    mRemoteService.associateWithSystemMessage(APP_NAME, SYS_APP_CONTROL);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
           Logger.i(TAG,"ERROR: onServiceDisconnected()");
            // With the proxy cleared, later register calls rebind through reconnect, and send and
            // release calls do nothing.
            mRemoteService = null;
        }

    };

    public static final int TERMINAL_CONNECTED = 0;
    public static final int TERMINAL_DISCONNECTED = 1;

    public static final int APP_BASE = 1000;//应用消息通知事件的基准

    public static final int INNER_BASE = 2000;//程序内部使用的消息ID
    public static final int INNER_CHECK_HEARTBEAT = INNER_BASE;

    public String[] terminalIp = new String[5];

    private Handler mAppCallBackHandler = null;

    private Context mContext = null;


    /**
     * Filter for mAppListener: when empty, every non-text type reaches it; when non-empty, only
     * listed types do.
     */
    private List<String> mAppTypeList = new ArrayList<String>();


    /**
     * Stores the context and handler, records the package name and starts an asynchronous bind;
     * mRemoteService stays null until serConn fires. A null context returns early and leaves every
     * field unset.
     */
    public LiveRoomServerImpl(Context context, Handler callBackHandler) {
        Logger.i(TAG,"LiveRoomServerImpl");
        if(context == null){
        	Logger.i(TAG,"context can't be null");
        	return;
        }
        mContext = context;
        mAppCallBackHandler = callBackHandler;
        APP_NAME = mContext.getPackageName();
        mListener = new CallBackBinder();
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; a thrown bind failure is
            // only printed.
            mContext.bindService(new Intent("com.huawei.iptv.vihome.MULTISCREEN"), serConn, context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives binder calls from the service, which arrive on binder threads rather than the main
     * thread.
     */
    public class CallBackBinder extends VihomeMultiscreenListener.Stub {
        @Override
        public void systemMessageNotify(int messageId, String info)
                throws RemoteException {
        	Logger.i(TAG,"Receive systemMessageNotify: messageId=" + messageId +" info" + info);
            // The listed ids only post empty message 0 to mHandler, which just logs; heartbeat,
            // gesture, monitor and app ids fall to default and are dropped.
            switch (messageId) {
                case SYS_TERMINAL_CONNECTED:
                case SYS_TERMINAL_DISCONNECTED:
                case SYS_TEXT_INPUT:
                case SYS_VOICE_CONTROL:
                case SYS_OTT_CONTROL:
                    mHandler.sendEmptyMessage(0);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int sendInfoToApp(String type, String anoType, String info)
                throws RemoteException {
        	Logger.i(TAG,"sendInfoToApp2 appType=["+type+"]");
            // Text type is matched case-insensitively without trimming; override replaces the
            // text, selectAll or insert appends it, and any other subtype is ignored.
            if("huawei.vihome.text".equalsIgnoreCase(type)){
            	if((mTextListener != null) && ("override".equalsIgnoreCase(anoType))){
            		mTextListener.overrideText(info);
            	}else if( (mTextListener != null) && ("selectAll".equalsIgnoreCase(anoType) || "insert".equalsIgnoreCase(anoType))){
            		mTextListener.addText(info);
            	}
            }else{
                if (null != mAppListener) {
                	if(type != null){
        	            // A listed type goes only to mAppListener and returns 0 at once, skipping
        	            // the IPTV, OTT and voice routing below; an empty list forwards every type
        	            // to mAppListener and also falls through to that routing. E.g. with the
        	            // list ["game"], type "huawei.vihome.ott" bypasses mAppListener and
        	            // reaches only mOttListener.
        	            if (mAppTypeList.size() > 0 && mAppTypeList.contains(type)) {
        	            	Logger.i(TAG,"mAppTypeList contains "+ type);
        	                mAppListener.sendInfoToApp(type,anoType,info);
        	                return 0;
        	            }else if(mAppTypeList.size() == 0){
        	            	Logger.i(TAG,"send all appType "+ type);
        	            	Logger.i(TAG,"mAppTypeList contains "+ type);
    	                    mAppListener.sendInfoToApp(type,anoType,info);
        	            }
                	}
        		}else{
        			Logger.i(TAG,"mAppListener == null ");
        		}
                // A null type yields -1, the only nonzero result; every other path returns 0 even
                // when no listener handled the message.
                if(type == null){
                	return -1;
                }else if (type.trim().toLowerCase().equals("huawei.vihome.iptv")) {
                    if (null != mIptvListener) {

                        mIptvListener.sendInfoToIptv(anoType, info);
                    }else{
                        Logger.i(TAG,"mIptvListener == null");
                    }
                } else if (type.trim().toLowerCase().equals("huawei.vihome.ott")) {
                    if (null != mOttListener) {
                        mOttListener.sendInfoToOTT(anoType, info);
                    }else{
                        Logger.i(TAG,"mOttListener == null");
                    }
                }else if (type.trim().toLowerCase().equals("huawei.vihome.voice_control")) {
                    if (null != mVoiceControlListener) {

                        mVoiceControlListener.sendInfoToVoiceControl(anoType, info);
                    }else{
                        Logger.i(TAG,"mVoiceControlListener == null");
                    }
                }
            }
            return 0;
        }

        @Override
        public int sendBinaryInfoToApp(String type, byte[] imgByte, int imgLen) throws RemoteException {
            return 0;
        }

        @Override
        public int getBinaryInfoFromApp(String type, byte[] imagByte)
                throws RemoteException {
        	Logger.i(TAG,"Receive ");
            return 0;
        }


    	@Override
    	public IBinder asBinder() {
    		return mListener;
    	}


        @Override
        public String getInfoFromApp(String type, String anoType)
                throws RemoteException {
        	Logger.i(TAG,"type="+type);
            // The lookup key is anoType plus one trailing space, so a null anoType becomes "null
            // ".
            String mcpName = anoType+" ";
            String mcpType = type;
            String value = "";
            if(mAppListener != null && mcpType != null){
	            // A listed type returns mAppListener's answer unmodified; otherwise the lookup
	            // continues by type even when mAppListener exists.
	            if (mAppTypeList.size() > 0 && mAppTypeList.contains(mcpType)) {
	            	Logger.i(TAG,"mAppTypeList contains "+ mcpType);
	                return mAppListener.getInfoFromApp(mcpType,mcpName);
	            }else if(mAppTypeList.size() == 0){
	            	Logger.i(TAG,"get all appType "+ mcpType);
	            }
            }
            if (type == null) {
                return "";
            }
            // Voice control is not queried here, and unknown types leave value empty.
            if (type.trim().toLowerCase().equals("huawei.vihome.iptv")) {
                if (null != mIptvListener) {
                    value = mIptvListener.getInfoFromIptv(mcpName);
                }
            } else if (type.trim().toLowerCase().equals("huawei.vihome.ott")) {
                if (null != mOttListener) {
                    value = mOttListener.getInfoFromOTT(mcpName);
                }
            }else if (type.trim().toLowerCase().equals("huawei.vihome.text.get")) {
                if (null != mTextListener) {
                    value = mTextListener.getText();
                }
            }

            // Removes newlines and caps the result at 1000 characters.
            return stripString(value, "\n");
        }

    }

    private void updateTerminalInfo() {

    }

    /**
     * Clears the listener first so hasAppControl sees the new state; the shared app-control
     * subscription is dropped only when no OTT, IPTV, voice or app listener remains.
     */
    @Override
    public void deregisterAppListner() {
        mAppListener = null;
        if (mRemoteService != null) {
            if (!hasAppControl()) {
                try {
                    mRemoteService.disassociateWithSystemMessage(APP_NAME, SYS_APP_CONTROL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Same shared-subscription rule as deregisterAppListner.
     */
    @Override
    public void deregisterIptvListner() {
        mIptvListener = null;
        if (mRemoteService != null) {
            if (!hasAppControl()) {
                try {
                    mRemoteService.disassociateWithSystemMessage(APP_NAME, SYS_APP_CONTROL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Same shared-subscription rule as deregisterAppListner.
     */
    @Override
    public void deregisterOttListner() {
        mOttListener = null;
        if (mRemoteService != null) {
            if (!hasAppControl()) {
                try {
                    mRemoteService.disassociateWithSystemMessage(APP_NAME,SYS_APP_CONTROL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Text input has a single listener, so its subscription is dropped unconditionally before the
     * listener is cleared.
     */
    @Override
    public void deregisterTextListner() {
        if (mRemoteService != null) {
            try {
                mRemoteService.disassociateWithSystemMessage(APP_NAME,SYS_TEXT_INPUT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        mTextListener = null;
    }

    /**
     * Same shared-subscription rule as deregisterAppListner.
     */
    @Override
    public void deregisterVoiceControlListner() {
        mVoiceControlListener = null;
        if (mRemoteService != null) {
            if (!hasAppControl()) {

                try {
                    mRemoteService.disassociateWithSystemMessage(APP_NAME, SYS_APP_CONTROL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void init() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * With a bound service it subscribes right away; otherwise it rebinds and serConn subscribes
     * on connection. Passing null only clears the listener, without unsubscribing.
     */
    @Override
    public void registerAppListner(LiveRoomServerAppListener listener) {
    	Logger.i(TAG,"registerAppListner ");
        mAppListener = listener;
        if (mAppListener != null) {
            if (mRemoteService != null) {
                try {
                    mRemoteService.associateWithSystemMessage(APP_NAME, SYS_APP_CONTROL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                reconnect();
            }
        }
    }

    /**
     * Starts a new bind with the shared serConn; true means bindService did not throw, not that
     * the connection succeeded.
     */
    private boolean reconnect(){
        boolean flag = false;
        try {
            mContext.bindService(new Intent("com.huawei.iptv.vihome.MULTISCREEN"), serConn, mContext.BIND_AUTO_CREATE);
            flag = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    /**
     * Same flow as registerAppListner for the shared app-control id.
     */
    @Override
    public void registerIptvListner(LiveRoomServerIptvListener listener) {
        mIptvListener = listener;
        if (mIptvListener != null) {
            if (mRemoteService != null) {
                try {
                    mRemoteService.associateWithSystemMessage(APP_NAME, SYS_APP_CONTROL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                reconnect();
            }
        }
    }

    /**
     * Same flow as registerAppListner for the shared app-control id.
     */
    @Override
    public void registerOttListner(LiveRoomServerOttListener listener) {
        mOttListener = listener;
        if (mOttListener != null) {
            if (mRemoteService != null) {
                try {
                    mRemoteService.associateWithSystemMessage(APP_NAME, SYS_APP_CONTROL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                reconnect();
            }
        }
    }

    /**
     * Same flow as registerAppListner, but subscribing SYS_TEXT_INPUT.
     */
    @Override
    public void registerTextListner(LiveRoomServerTextListener listener) {
    	Logger.i(TAG,"registerTextListner ");
        mTextListener = listener;
        if (mTextListener != null) {
            if (mRemoteService != null) {
                try {
                    mRemoteService.associateWithSystemMessage(APP_NAME, SYS_TEXT_INPUT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                reconnect();
            }
        }
    }

    /**
     * Same flow as registerAppListner for the shared app-control id.
     */
    @Override
    public void registerVoiceControlListner(LiveRoomServerVoiceControlListener listener) {
        mVoiceControlListener = listener;
        if (mVoiceControlListener != null) {
            if (mRemoteService != null) {
                try {
                    mRemoteService.associateWithSystemMessage(APP_NAME, SYS_APP_CONTROL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                reconnect();
            }
        }
    }

    /**
     * Unregisters the package but leaves the listeners and the service proxy set.
     */
    @Override
    public void release() {
        if (mRemoteService == null) {
            return;
        }
        try {
            mRemoteService.unregister(APP_NAME);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Also clears the proxy and every static listener, so all instances lose them; the app-type
     * list is kept.
     */
    public void releaseInstance(){
    	if(mRemoteService != null){
    		if(APP_NAME != null){
	    		try {
				mRemoteService.unregister(APP_NAME);
		    	} catch (Exception ex) {
		    		ex.printStackTrace();
		    	}
    		}
    	}
    	mRemoteService = null;
    	mOttListener = null;
        mIptvListener = null;
        mTextListener = null;
        mVoiceControlListener = null;
        mAppListener = null;
    }

    @Override
    public void removeAllAppType() {
        mAppTypeList.clear();
        dumpInfoAppType();
    }

    @Override
    public void removeAppType(String appType) {
        if (mAppTypeList.contains(appType)) {
            mAppTypeList.remove(appType);
        }
        dumpInfoAppType();
    }

    /**
     * Sends to the target "ALL"; silently does nothing while the service is unbound.
     */
    @Override
    public void sendInfoToMobile(String appType, String messageType, String message) {
        if (mRemoteService != null) {
            try {
            	Logger.i(TAG,"Before sendInfoToTerminal");
                mRemoteService.sendInfoToTerminal("ALL",appType,messageType,message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds each type at most once, so the list holds no duplicates.
     */
    @Override
    public void setAppType(String appType) {
        if (!mAppTypeList.contains(appType)) {
            mAppTypeList.add(appType);
        }
        dumpInfoAppType();
    }

    @Override
    public void setDebug(boolean debug) {
        if (debug) {
            Logger.setDebug();
        }

    }

    /**
     * Retargets the shared state to a new context. With no proxy it binds and serConn registers;
     * with a live proxy it registers the new package name and binder directly, without
     * resubscribing message ids.
     */
    @Override
    public void updateInstanceParameter(Context context, Handler callBackHandler){
    	Logger.i(TAG,"updateInstanceParameter");
        this.mContext = context;
        this.mAppCallBackHandler = callBackHandler;
        APP_NAME = mContext.getPackageName();
        mListener = new CallBackBinder();
        if(this.mRemoteService == null){
	        try {
	            mContext.bindService(new Intent("com.huawei.iptv.vihome.MULTISCREEN"), serConn, context.BIND_AUTO_CREATE);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
        }else{
        	try {
				mRemoteService.register(APP_NAME, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the instance.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                    Logger.i(TAG,"register/deregist...........");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Example: "a\nb" becomes "ab", and null or empty input returns "". The replace is literal,
     * not a regular expression.
     */
    private String stripString(String src, String regex) {
        String ret = "";
        if (src == null || "".equalsIgnoreCase(src)) {
            return ret;
        }
        ret = src.replace(regex, "");

        if (ret.length() > 1000) {// 下发的信息不能超过1000长度
            ret = ret.substring(0, 1000);
        }

        return ret;
    }


    /**
     * Output appears only when Logger debug is on.
     */
    private void dumpInfoAppType() {
        int i = 0;
        for (String type : mAppTypeList) {
            Logger.i(TAG, "mAppTypeList member[" + i + "]=" + type);
            i++;
        }
        if (i == 0) {
            Logger.i(TAG, "mAppTypeList no member");
        }
    }

    /**
     * True while any listener that shares the app-control subscription is set; the text listener
     * is not counted.
     */
    private boolean hasAppControl() {
        return mOttListener != null || mIptvListener != null || mVoiceControlListener != null || mAppListener != null;
    }
}
