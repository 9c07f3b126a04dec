/*
 * Runs as a bound Android service whose binder lets another process drive the IPTV player reached
 * through a static activity reference. Player calls (create, trick-play, volume, mute, position)
 * and JSON commands go through the activity's IPTV manager. When no activity has been set, they
 * return "-1" or null instead. The "PlayChannel" command types a channel number by injecting digit
 * key events with pauses between them. Play state, position and URI are kept in service fields
 * that every binder instance shares, and setting a URI also posts a JSON sync event built from
 * that URI and the stored position.
 */
package com.huawei.iptv.stb.dlna;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.input.InputManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;

import com.huawei.iptv.stb.IPTVAPPActivity;
import com.huawei.iptv.stb.dlna_sync.ISyncServices;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncToScreenService extends Service {
    private static final String TAG = "SyncToScreenService";

    /**
     * Set when the sync service connects and cleared to null when it disconnects; nothing else in
     * this class reads it.
     */
    private ISyncServices syncService;

    /**
     * Used by bindDLNA. On connection it registers a callback first and then calls init; if
     * registerCallback throws, init is skipped and the RemoteException is only logged.
     */
    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            syncService = ISyncServices.Stub.asInterface(service);
            try {
                // A separate binder from the one onBind returns, but it reads and writes the same
                // outer service fields.
                syncService.registerCallback("com.huawei.iptv.stb", new SyncToScreenServiceBinder());
                Log.d(TAG, "init");
                syncService.init("com.huawei.iptv.stb", "synctoscreen");
            } catch (RemoteException e) {
                Log.d(TAG, "RemoteException");
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // No rebind is attempted here; another bindDLNA call is needed to reconnect.
            syncService = null;
        }
    };

    // Synchronize to external screen APP interface instance.
    private static IPTVAPPActivity sIptvInstance;
    
    /**
     * The reference is static, so it is shared by every instance of this service. It must be set
     * before any player call can reach the IPTV manager, because a null value is treated as IPTV
     * not having started.
     */
    public static void setIptvInstance(IPTVAPPActivity instance) {
        sIptvInstance = instance;
    }
    
    //init member varables
    private int mCurrentPosition;
    /**
     * mPlayState, mUri and mCurrentPosition are written only by the binder setters. Until a setter
     * runs they stay null, null and 0.
     */
    private String mPlayState;
    private String mUri;	
	
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "mIntent =" + intent);
        Log.i(TAG, "return ISyncToScreen Object");
        // Each bind gets a fresh binder, so its JSON parse fields are per instance, while the play
        // state, position and URI fields belong to the service.
        return new SyncToScreenServiceBinder();
    }
    /**
     * Returned by the three dmr*Changed methods; DEFAULT_VALUE fills the trick-play arguments a
     * mode does not use.
     */
    private static final int ERROR_INT = -1;
    private static final int DEFAULT_VALUE = 0;
    
    // DMR control mode.
    private static final int PLAY = 0;
    /**
     * These codes are passed unchanged as the mode argument of native_trickPlay. Any other mode
     * value, for example 6, falls through to the default branch.
     */
    private static final int PAUSE = 1;
    private static final int FF_REW = 2;
    private static final int SEEK = 3;
    private static final int FORWARD = 4;
    private static final int TO_END = 5;
    private static final int STOP = 10;
    
    //  ASCII code for 0 to 9
    public static final int ASCII_NUM_0 = 48;
    public static final int ASCII_NUM_1 = 49;
    public static final int ASCII_NUM_2 = 50;
    public static final int ASCII_NUM_3 = 51;
    public static final int ASCII_NUM_4 = 52;
    public static final int ASCII_NUM_5 = 53;
    public static final int ASCII_NUM_6 = 54;
    public static final int ASCII_NUM_7 = 55;
    public static final int ASCII_NUM_8 = 56;
    public static final int ASCII_NUM_9 = 57;

    /**
     * Inner (non-static) class, so it can reach the outer fields, the static activity reference
     * and bindService.
     */
    class SyncToScreenServiceBinder extends ISyncToScreen.Stub {
        /**
         * These fields hold the parse state of the most recent execute call and are overwritten on
         * each call.
         */
        private String cmd;
        private String channelID;

        private JSONTokener jTokener;
        private JSONObject rootNode;
        private JSONObject dataNode;

        /**
         * Like the two methods below, it ignores its arguments and always returns ERROR_INT.
         */
        public int dmrPlayerModeChanged(int playerID, int mode, int argc,
                int len, int startTrafficPoint, int endTrafficPoint) {
            Log.d(TAG, "entrance of dmrPlayeModeChanged");
            Log.d(TAG, "Did not binder dlna service");
            return ERROR_INT;
        }
        
        public int dmrPlayerVolumeChanged(int playerID, int volume, int mute) {
            Log.d(TAG, "entrance of dmrPlayerVolumeChanged");
            Log.d(TAG, "Did not binder dlna service");
            return ERROR_INT;
        }
        
        public int dmrPlayerMuted(int playerID) {
            Log.d(TAG, "entrance of dmrPlayerMuted");
            Log.d(TAG, "Did not binder dlna service");
            return ERROR_INT;
        }

        /**
         * The service is found by action only. BIND_AUTO_CREATE starts the target if needed, and
         * the result arrives asynchronously through conn.
         */
        public void bindDLNA() {
            Log.d(TAG, "entrance of bindDLNA");
            Intent mIntent = new Intent();
            mIntent.setAction("com.huawei.iptv.stb.DLNATEST");
            SyncToScreenService.this.bindService(mIntent, conn, BIND_AUTO_CREATE);
        }

        /**
         * The native result string is returned as is; "-1" here only signals that no activity is
         * set.
         */
        public String dmrGetPosition(int playerID) {
            Log.d(TAG, "entrance of dmrGetPosition");
            if (null != sIptvInstance) {
                return sIptvInstance.getIPTVManager().natvie_getPosition(playerID);
            } else {
                Log.d(TAG, "Error, IPTV not start");
                return "-1";
            }
        }

        public String dmrSetMute(int isMute) {
            Log.d(TAG, "entrance of dmrSetMute");
            if (null != sIptvInstance) {
                return sIptvInstance.getIPTVManager().native_setMute(isMute);
            } else {
                Log.d(TAG, "Error, IPTV not start");
                return "-1";
            }
        }

        public String dmrSetVolume(int playerID, int volume) {
            Log.d(TAG, "entrance of dmrSetVolume");
            if (null != sIptvInstance) {
                return sIptvInstance.getIPTVManager().native_setVolume(playerID,
                        volume);
            } else {
                Log.d(TAG, "Error, IPTV not start");
                return "-1";
            }
        }

        /**
         * Only FF_REW forwards speed and only SEEK forwards playByTime; the other modes pass
         * zeros. Example: mode 3 with playByTime 120 calls native_trickPlay(playerID, 3, 120, 0).
         * An unknown mode returns "-1" without any native call.
         */
        public String dmrPlayerControl(int playerID, int mode, int playByTime,
                int speed) {
            Log.d(TAG, "entrance of dmrPlayerControl, trickplayMode is " + mode);
            if (null != sIptvInstance) {
                switch (mode) {
                case PLAY:
                    return sIptvInstance.getIPTVManager().native_trickPlay(
                            playerID, PLAY, DEFAULT_VALUE, DEFAULT_VALUE);

                case PAUSE:
                    return sIptvInstance.getIPTVManager().native_trickPlay(
                            playerID, PAUSE, DEFAULT_VALUE, DEFAULT_VALUE);

                case FF_REW:
                	return sIptvInstance.getIPTVManager().native_trickPlay(
                            playerID, FF_REW, DEFAULT_VALUE, speed);

                case SEEK:
                	return sIptvInstance.getIPTVManager().native_trickPlay(
                            playerID, SEEK, playByTime, DEFAULT_VALUE);

                case FORWARD:
                	return sIptvInstance.getIPTVManager().native_trickPlay(
                            playerID, FORWARD, DEFAULT_VALUE, DEFAULT_VALUE);
                    
                case TO_END:
                	return sIptvInstance.getIPTVManager().native_trickPlay(
                            playerID, TO_END, DEFAULT_VALUE, DEFAULT_VALUE);
                    
                case STOP:
                	return sIptvInstance.getIPTVManager().native_trickPlay(
                            playerID, STOP, DEFAULT_VALUE, DEFAULT_VALUE);

                default:
                    break;
                }
                return "-1";
            } else {
                Log.d(TAG, "Error, IPTV not start");
                return "-1";
            }
        }

        public String createDmrPlayer(int playerID, String url) {
            Log.d(TAG, "entrance of createDmrPlayer");
            if (null != sIptvInstance) {
                return sIptvInstance.getIPTVManager().native_creatPlayer(
                        playerID, url);
            } else {
                Log.d(TAG, "Error, IPTV not start");
                return "-1";
            }
        }

        @Override
        public String execute(String jsonCmd) throws RemoteException {
            String info = null;
            Log.d(TAG, "entrance of execute");
            if (sIptvInstance == null) {
                Log.d(TAG, "Iptv not start");
                return null;
            }

            try {
                jTokener = new JSONTokener(jsonCmd);
                rootNode = (JSONObject) jTokener.nextValue();
                cmd = rootNode.getString("cmd");
                dataNode = rootNode.getJSONObject("data");

                if (cmd.equals("getChannelInfo")) {
                    if (sIptvInstance != null) {
                        Log.d(TAG, "iptv had started");
                        // info stays null when the activity exists but has no IPTV manager.
                        if (sIptvInstance.getIPTVManager() != null) {
                            Log.d(TAG, "getChannelInfo");
                            info = sIptvInstance.getIPTVManager()
                                    .native_getEpgchannelList();
                            Log.d(TAG, "info is " + info);
                        }
                    }
                } else if (cmd.equals("PlayChannel")) {
                    Log.d(TAG, "PlayChannel");
                    // Example: "105" injects KEYCODE_1, KEYCODE_0 and KEYCODE_5 in that order,
                    // each followed by a 300 ms pause. The call therefore blocks for about 900 ms
                    // before returning.
                    channelID = dataNode.getString("UserChannelID");
                    Log.d(TAG, "channelID is " + channelID);
                    int len = channelID.length();
                    Log.d(TAG, "channel charactor length is " + len);

                    for (int i = 0; i < channelID.length(); i++) {
                        char mChannelNum = channelID.charAt(i);
                        Log.d(TAG, "channelNum[" + i + "]is " + (int) mChannelNum);

                        if (sIptvInstance != null) {
                            Log.d(TAG, "sIptvInstance is not null");
                            // The char is compared with int case labels; characters other than '0'
                            // to '9' are logged and produce no key, but the pause still applies.
                            switch (mChannelNum) {
                            case ASCII_NUM_0:
                                Log.d(TAG, "num 0");
                                generateKey(KeyEvent.KEYCODE_0);
                                break;
                            case ASCII_NUM_1:
                                Log.d(TAG, "num 1");
                                generateKey(KeyEvent.KEYCODE_1);
                                break;
                            case ASCII_NUM_2:
                                Log.d(TAG, "num 2");
                                generateKey(KeyEvent.KEYCODE_2);
                                break;
                            case ASCII_NUM_3:
                                Log.d(TAG, "num 3");
                                generateKey(KeyEvent.KEYCODE_3);
                                break;
                            case ASCII_NUM_4:
                                Log.d(TAG, "num 4");
                                generateKey(KeyEvent.KEYCODE_4);
                                break;
                            case ASCII_NUM_5:
                                Log.d(TAG, "num 5");
                                generateKey(KeyEvent.KEYCODE_5);
                                break;
                            case ASCII_NUM_6:
                                Log.d(TAG, "num 6");
                                generateKey(KeyEvent.KEYCODE_6);
                                break;
                            case ASCII_NUM_7:
                                Log.d(TAG, "num 7");
                                generateKey(KeyEvent.KEYCODE_7);
                                break;
                            case ASCII_NUM_8:
                                Log.d(TAG, "num 8");
                                generateKey(KeyEvent.KEYCODE_8);
                                break;
                            case ASCII_NUM_9:
                                Log.d(TAG, "num 9");
                                generateKey(KeyEvent.KEYCODE_9);
                                break;
                            default:
                                Log.d(TAG, "default num");
                                break;

                            }

                        }
                        // generateKey returns as soon as its thread starts, so this sleep on the
                        // calling thread is the only spacing between successive digits.
                        SystemClock.sleep(300);
                    }
                }
            }

            catch (JSONException e) {
                Log.d(TAG, "json exception");
            }
            return info;
        }

        /**
         * Each call starts its own thread that injects a down event and then an up event for the
         * same key code. Asynchronous mode means the thread does not wait for the events to be
         * dispatched, and any exception is only logged.
         */
        public void generateKey(int keyCode) {
            Log.d(TAG, "extrance of generateKey");
            // Generate KeyEvent
            IWindowManager mWindowManager = IWindowManager.Stub
                    .asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
            KeyEvent mKeyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                    keyCode);
            KeyEvent mKeyUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            final  Thread mThread = new Thread() {
                public void run() {
                    try {
                        Log.d(TAG, "inject key event down and up");
                        InputManager.getInstance().injectInputEvent(mKeyDown,
                                InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
                        InputManager.getInstance().injectInputEvent(mKeyUp,
                                InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
                    } catch (Exception e) {
                        Log.e(TAG, "RomoteException", e);
                    }
                }
            };
            mThread.start();

        }

        @Override
        public String getPlayState() throws RemoteException {
            Log.i(TAG, "getPlayState=");
            // These getters return the last value set through any binder instance of this service,
            // or null/0 if none was set.
            return mPlayState;
        }

        @Override
        public int getPostion() throws RemoteException {
            Log.i(TAG, "getPostion=");
            return mCurrentPosition;
        }

        @Override
        public String getUri() throws RemoteException {
            Log.i(TAG, "getUri");
            return mUri;
        }

        @Override
        public void setPlayState(String state) throws RemoteException {
            Log.i(TAG, "playState="+state);
            // The plain setters only store their value; setUri is the one that also posts an
            // event.
            mPlayState = state;
        }

        @Override
        public void setPostion(int position) throws RemoteException {
            Log.i(TAG, "currentPosition="+position);
            mCurrentPosition = position;
        }

        @Override
        public void setUri(String uri) throws RemoteException {
        	// The field must be stored first, because formatToJson reads mUri rather than taking a
        	// parameter.
        	mUri = uri;
        	IPTVAPPActivity sActivity = SyncToScreenService.sIptvInstance;
        	Log.i(TAG, "sActivity="+sActivity);
            if (null != sActivity) {
            	try {
					// Null when the URI is empty or has nothing after "?"; in that case no event
					// is posted.
					String json_cmd = formatToJson();
					if (null != json_cmd) {
						Log.i(TAG, "send JSON----------"+json_cmd);
						sActivity.getIPTVManager().postEvent(json_cmd);
					} else {
						Log.i(TAG, "JSON is null,do nothing ----------");
					}
				} catch (JSONException e) {
					Log.e(TAG, "JSONException", e);
				} catch (Exception e) {
					Log.e(TAG, "Exception", e);
				}
            }
        }

		/**
		 * format function to make uri to json event data.
		 * @return String
		 * @throws JSONException 
		 */
		private String formatToJson() throws JSONException {
			String json_data = null;
			String uri = mUri;
			if (uri == null || uri.length() == 0) {
				return json_data;
			}
			// step-1 get url params string
			int firstIndex = uri.indexOf("?");
			String urlParamsString = uri.substring(firstIndex+1);
			// Empty only when "?" is the last character.
			if (urlParamsString.length() == 0) {
				return json_data;
			}
			int middleIndex = uri.indexOf("///");
			// The media type is the text between "///" and "?", trimmed when added below and left
			// out when empty.
			String mediaType = uri.substring(middleIndex+3, firstIndex);
			
			// step-2 create JSON and put pair( EVENT_CONTROL_SYNCTOSCREEN, 203901).
			JSONObject obj = new JSONObject();
			obj.put("type", "EVENT_CONTROL_SYNCTOSCREEN");
			obj.put("event_id", "203901");
			if ((mediaType != null) && (mediaType.length() != 0)) {
				obj.put("mediaType", mediaType.trim());
			}
			
			// step-3 analyze params string and format some info to JSON 
			String[] params = urlParamsString.split("&");
			for (int j=0; j<params.length; j++) {
				String param = params[j];
				// "contentID=" splits to one part, because trailing empty strings are removed, so
				// it is skipped. "a=b=c" keeps only "b" as the value.
				String[] param_name_val = param.split("=");
				if (param_name_val.length < 2) {
					continue;
				}
				String param_name = param_name_val[0].trim();
				String param_val = param_name_val[1].trim();
				// Only contentID is copied. If it appears twice, put replaces the earlier value,
				// so the last one wins.
				if (param_name.equals("contentID")) {
					obj.put("mediaCode", param_val);
				}
			}

			// The value from the last setPostion call, or 0 if none was made.
			obj.put("playByTime", mCurrentPosition);
			// return the result of json string
			json_data = obj.toString();
			return json_data;
		}
    }
}
