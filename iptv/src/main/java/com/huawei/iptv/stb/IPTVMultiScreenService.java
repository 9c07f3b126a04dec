/*
 * Relays requests from a multi-screen remote-control server into the set-top box player and
 * answers its queries. onStartCommand starts a shared background thread and posts message 0, so
 * ProcHandler obtains the LiveRoomServer there and registers this service as its app listener.
 * sendInfoToApp parses the request JSON into the plain fields and posts message 1 to
 * mCallBackHandler, which builds a reply in infoString and dispatches to IPTVManager by action.
 * getInfoFromApp parses into the g-prefixed fields and answers synchronously, with player state or
 * with encrypted subscriber credentials. Both field sets persist across calls, so each request
 * overwrites only the fields its branch reads.
 */
package com.huawei.iptv.stb;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.huawei.iptv.remote.framework.LiveRoomServer;
import com.huawei.iptv.remote.framework.LiveRoomServerAppListener;
import com.huawei.iptv.security.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class IPTVMultiScreenService extends Service implements
		LiveRoomServerAppListener {

	private static final String TAG = "TPTVAPP_IPTVMultiScreenService";

	private LiveRoomServer mLiveRoomServer = null;

	/**
	 * Static, so every instance of the service shares one thread; onStartCommand starts it only if
	 * it is not already alive.
	 */
	private static HandlerThread callbackHandlerThread = new HandlerThread(
			"REH-CALLBACK");

	private Context mContext = null;

	private LiveRoomServerAppListener mListener;

	private ProcHandler mProcHandler = null;

	private IPTVManager mIPTVManager = null;

	/**
	 * Null until the activity registers itself through setIptvInstance; every dispatch path checks
	 * it before touching the player.
	 */
	public static IPTVAPPActivity sIptvInstance = null;

	public static void setIptvInstance(IPTVAPPActivity app) {
		sIptvInstance = app;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
	 * context rather than an activity. Nothing is started while mContext is still null.
	 */
	public void startIptvActivity() {
		Intent intent = new Intent();
		intent.setClassName("com.huawei.iptv.stb",
				"com.huawei.iptv.stb.IPTVAPPActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if(mContext != null){
			mContext.startActivity(intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only works as a started service.
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		mContext = getApplicationContext();
		mListener = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// The server exists only after message 0 has been handled, so a service destroyed before
		// that has nothing to release.
		if (mLiveRoomServer != null) {
			Log.i(TAG,"release1");
			mLiveRoomServer.release();
			Log.i(TAG,"release2");	
		}
	}

	/**
	 * Runs on callbackHandlerThread's looper, so LiveRoomServer setup happens off the thread that
	 * delivers start commands.
	 */
	class ProcHandler extends Handler {

		public ProcHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
			case 0:
				// mCallBackHandler is handed to the server. It was created while the service was
				// constructed, so it is bound to that thread's looper, not to this background
				// thread.
				mLiveRoomServer = LiveRoomServer.getInstance(mContext,
						mCallBackHandler);
				mLiveRoomServer.setDebug(true);
				mLiveRoomServer.setAppType("huawei.vihome.iptv");
				// From here on, the server calls sendInfoToApp and getInfoFromApp on this service.
				mLiveRoomServer.registerAppListner(mListener);	
				break;
			
			default:
				break;
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		mContext = getApplicationContext();
		mListener = this;

		Log.d(TAG, "register");
		// Thread.start throws IllegalThreadStateException on a second call, so repeated start
		// commands reuse the running thread.
		if (!callbackHandlerThread.isAlive())
			callbackHandlerThread.start();

		// HandlerThread.getLooper blocks until the thread's looper is ready. Each start command
		// creates a new ProcHandler and sends another message 0, which calls
		// LiveRoomServer.getInstance again.
		mProcHandler = new ProcHandler(callbackHandlerThread.getLooper());

		mProcHandler.sendEmptyMessage(0);

		return super.onStartCommand(intent, flags, startId);
	}

	private String infoString = null;

	private String sendType = null;

	@Override
	public void sendInfoToApp(String app, String type, String info) {

		Log.d(TAG, "app:" + app + " request received");

		// The raw request text is kept so doHandlerAction can pass it unchanged to
		// native_exchangeData.
		sendType = type;

		try {
			// Malformed JSON leaves the map empty inside putJosonToMap, and that empty map then
			// fails the "action" check. So both bad syntax and a missing action end here with no
			// message posted.
			josonToStringTest(type);
		} catch (JSONException e) {

			Log.d(TAG, "Error, maybe is not a json string");
			return;
		}

		// Message 1 formats infoString and runs doHandlerAction on the handler's looper.
		mCallBackHandler.sendEmptyMessage(1);
	}

	@Override
	public String getInfoFromApp(String app, String type) {

		Log.d(TAG, "getInfoFromApp Receive request");

		try {
			josonToStringGetInfo(type);
		} catch (JSONException e) {

			Log.d(TAG, "Error, maybe is not a json string");
			return null;

		}

		Log.d(TAG, "gAction is " + gAction);

		// infoString is also written by message 1. Clearing it keeps a previous reply from being
		// returned when the action matches neither branch.
		infoString = null;
		if (gAction.equals("getAppState")) {

			infoString = getAppState(type);

		} else if (gAction.equals("getSubInfo")) {

			infoString = getSubInfo();

		}

		Log.d(TAG, "infoString is prepared");
		return infoString;
	}

	/**
	 * These five values are concatenated into the MD5 input for the password key. A getSubInfo
	 * request replaces all five, with null for any absent key, and string concatenation then
	 * inserts the text "null".
	 */
	private String encryToken = "34EFA129384756C85738584573E1234";

	private String deviceID = "uuid-123455667";

	private String ipAddress = "192.168.1.2";

	private String macAddress = "28-6E-D4-88-B4-9B";

	private String random = "66";

	private String combineString;

	private String secureKey;

	private String displayedText;

	private String encryptingCode;

	private String decryptingCode;

	private String action;

	private String functionType;

	private String stateType;

	private String eventType;

	private String mediaCode;

	private String mediaType;

	private String playByBookmark;

	private String playByTime;

	private String playUrl;

	private String actionSource;

	private int trickplayMode;

	private int fastSpeed;

	private String showType;

	private String pictureURL;

	private int playBackState;

	private int playerInstance;

	private int serviceLogon;

	private int focusOnInput;

	private String userToken;

	/**
	 * -1 marks a value never received. After a parse, a missing key yields 0 instead, because
	 * jsonKeyToInteger returns 0.
	 */
	private int elementID = -1;

	private int seekPosition = -1;

	private int newPlayMode = -1;

	private int newPlayRate = 0;

	private int oldPlayMode = -1;

	private int oldPlayRate = 0;

	private int playPosition = -1;

	private int duration = -1;

	private int foucsState = -1;

	private int inputType = -1;

	/**
	 * Stays "default" unless getSubInfo finds the matching provider rows.
	 */
	private String userID = "default";

	private String userPassword = "default";

	private String keyCode = null;

	private String stbControl = null;

	private int newVolume = -1;

	private int oldVolume = -1;

	/**
	 * The g-prefixed fields are filled only on the getInfoFromApp path, which keeps its values
	 * apart from the fields read by the asynchronous handler.
	 */
	private String gAction;

	private String gFunctionType;

	private String gStateType;

	private String gEventType;

	private String gMediaCode;

	private String gMediaType;

	private String gPlayByBookmark;

	private String gPlayByTime;

	private String gPlayUrl;

	private String gActionSource;

	private int gTrickplayMode;

	private int gFastSpeed;

	private String gShowType;

	private String gPictureURL;

	private int gElementID = -1;

	private int gSeekPosition = -1;

	private int gNewPlayMode = -1;

	private int gNewPlayRate = 0;

	private int gOldPlayMode = -1;

	private int gOldPlayRate = 0;

	private int gPlayPosition = -1;

	private int gDuration = -1;

	private int gFoucsState = -1;

	private int gInputType = -1;

	private String gKeyCode = null;

	private String gSTBControl = null;

	private int gNewVolume = -1;

	private int gOldVolume = -1;

	/**
	 * Sets action before dispatching, because jsonTestActionToStrings branches on that field.
	 */
	private void josonToStringTest(String str) throws JSONException {
		Log.d(TAG, "entrance of josonToStringTest");
		Map<String, String> map = new HashMap<String, String>();
		putJosonToMap(str, map);

		if (map.containsKey("action")) {
			action = map.get("action");
			Log.d(TAG, "action is " + action);

		} else {

			Log.d(TAG, "not valid json string");
			throw new JSONException("not valid json string");
		}
		jsonTestActionToStrings(map);
	}

	/**
	 * Only checks that "action" is present; jsonGetInfoActionToStrings then copies it into
	 * gAction.
	 */
	private void josonToStringGetInfo(String str) throws JSONException {
		Log.d(TAG, "entrance of josonToStringGetInfo");
		Map<String, String> map = new HashMap<String, String>();

		putJosonToMap(str, map);

		if (!map.containsKey("action")) {

			Log.d(TAG, "not valid json string");
			throw new JSONException("not valid json string");
		}

		jsonGetInfoActionToStrings(map);

	}

	/**
	 * Fields are set only inside the branch that matches, so the other g-fields keep values from
	 * earlier queries. For "inputSate", elementID is read only when present; otherwise gElementID
	 * keeps its old value.
	 */
	private void jsonGetInfoActionToStrings(Map<String, String> map) {
		gAction = map.get("action");
		Log.d(TAG, "action is " + gAction);

		if (gAction.equals("getSubInfo")) {
			jsonGetSubInfoToString(map);
		} else if (gAction.equals("getAppState")) {
			if (map.containsKey("stateType")) {
				gStateType = map.get("stateType");
				Log.d(TAG, "stateType is " + gStateType);
				if (gStateType.equals("inputSate")) {
					if (map.containsKey("elementID")) {
						gElementID = jsonKeyToInteger(map, "elementID");
						return;
					}

				} else {
					if (map.containsKey("playerState")) {
						gStateType = map.get("stateType");
						return;
					}
					if (gStateType.equals("playerVolume")) {
						return;
					}

					if (gStateType.equals("appState")) {
						return;
					}

				}

			}

		} else if (gAction.equals("functionCall")) {
			if (map.containsKey("functionType")) {
				jsonGetInfoFunctionTypeToStrings(map);
				return;

			}

		} else if (gAction.equals("eventInfo")) {
			if (map.containsKey("eventType")) {
				jsonGetInfoEventTypeToStrings(map);
				return;

			}

		}
	}

	/**
	 * Each listed key is always assigned. For example, "newPlayMode":"2" gives gNewPlayMode 2, and
	 * an absent "duration" gives gDuration 0, not -1.
	 */
	private void jsonGetInfoEventTypeToStrings(Map<String, String> map) {
		gEventType = map.get("eventType");
		Log.d(TAG, "eventType is " + gEventType);

		if (gEventType.equals("trickPlayChanged")) {
			gNewPlayMode = jsonKeyToInteger(map, "newPlayMode");

			gNewPlayRate = jsonKeyToInteger(map, "newPlayRate");

			gOldPlayMode = jsonKeyToInteger(map, "oldPlayMode");

			gOldPlayRate = jsonKeyToInteger(map, "oldPlayRate");

			gPlayPosition = jsonKeyToInteger(map, "playPosition");

			gDuration = jsonKeyToInteger(map, "duration");

		} else if (gEventType.equals("focusOnInput")) {
			gFoucsState = jsonKeyToInteger(map, "foucsState");

			gInputType = jsonKeyToInteger(map, "inputType");

			gElementID = jsonKeyToInteger(map, "elementID");

		} else if (gEventType.equals("setVolume")) {
			gNewVolume = jsonKeyToInteger(map, "newVolume");

			gOldVolume = jsonKeyToInteger(map, "oldVolume");

		}
	}

	/**
	 * toShowChannelList reads nothing. remoteControl reads the key "STBControl" with that exact
	 * capitalisation.
	 */
	private void jsonGetInfoFunctionTypeToStrings(Map<String, String> map) {
		gFunctionType = map.get("functionType");
		Log.d(TAG, "functionType is " + gFunctionType);

		if (gFunctionType.equals("startPlay")) {
			gMediaCode = jsonKeyToString(map, "mediaCode");

			gMediaType = jsonKeyToString(map, "mediaType");

			gPlayByBookmark = jsonKeyToString(map, "playByBookmark");

			gPlayByTime = jsonKeyToString(map, "playByTime");

			gPlayUrl = jsonKeyToString(map, "playUrl");

			gActionSource = jsonKeyToString(map, "actionSource");

		} else if (gFunctionType.equals("trickPlayControl")) {
			gTrickplayMode = jsonKeyToInteger(map, "trickplayMode");

			gSeekPosition = jsonKeyToInteger(map, "seekPosition");

			gFastSpeed = jsonKeyToInteger(map, "fastSpeed");
		} else if (gFunctionType.equals("toShowChannelList")) {
			// no parameters for this function type
		} else if (gFunctionType.equals("pictureShow")) {
			gShowType = jsonKeyToString(map, "showType");

			gPictureURL = jsonKeyToString(map, "pictureURL");

		} else if (gFunctionType.equals("remoteControl")) {
			gKeyCode = jsonKeyToString(map, "keyCode");
			gSTBControl = jsonKeyToString(map, "STBControl");

		}
	}

	/**
	 * Unlike the getInfo variant, "inputSate" reads elementID unconditionally, so a request
	 * without it sets elementID to 0.
	 */
	private void jsonTestActionToStrings(Map<String, String> map) {
		if (action.equals("getSubInfo")) {
			jsonGetSubInfoToString(map);

		} else if (action.equals("getAppState")) {
			if (map.containsKey("stateType")) {
				stateType = map.get("stateType");
				Log.d(TAG, "stateType is " + stateType);
				if (stateType.equals("inputSate")) {

					elementID = jsonKeyToInteger(map, "elementID");
					return;

				} else {

					if (stateType.equals("playerVolume")) {
						return;
					}

					if (stateType.equals("appState")) {
						return;
					}

				}

			}

		} else if (action.equals("functionCall")) {
			if (map.containsKey("functionType")) {
				jsonTestFunctionTypeToStrings(map);
				return;

			}

		} else if (action.equals("eventInfo")) {
			if (map.containsKey("eventType")) {
				jsonTestEventTypeToStrings(map);
				return;

			}

		}
	}

	/**
	 * Every key in the matching branch is overwritten, with 0 when absent or not an integer.
	 */
	private void jsonTestEventTypeToStrings(Map<String, String> map) {
		eventType = map.get("eventType");
		Log.d(TAG, "eventType is " + eventType);

		if (eventType.equals("trickPlayChanged")) {
			newPlayMode = jsonKeyToInteger(map, "newPlayMode");
			newPlayRate = jsonKeyToInteger(map, "newPlayRate");
			oldPlayMode = jsonKeyToInteger(map, "oldPlayMode");

			oldPlayRate = jsonKeyToInteger(map, "oldPlayRate");

			playPosition = jsonKeyToInteger(map, "playPosition");

			duration = jsonKeyToInteger(map, "duration");

		} else if (eventType.equals("focusOnInput")) {
			foucsState = jsonKeyToInteger(map, "foucsState");

			inputType = jsonKeyToInteger(map, "inputType");

			elementID = jsonKeyToInteger(map, "elementID");

		} else if (eventType.equals("setVolume")) {
			newVolume = jsonKeyToInteger(map, "newVolume");

			oldVolume = jsonKeyToInteger(map, "oldVolume");

		}
	}

	/**
	 * String keys that are absent become null, and formateFunctionCallToJson then puts them into
	 * the reply.
	 */
	private void jsonTestFunctionTypeToStrings(Map<String, String> map) {
		functionType = map.get("functionType");
		Log.d(TAG, "functionType is " + functionType);

		if (functionType.equals("startPlay")) {
			mediaCode = jsonKeyToString(map, "mediaCode");

			mediaType = jsonKeyToString(map, "mediaType");

			playByBookmark = jsonKeyToString(map, "playByBookmark");

			playByTime = jsonKeyToString(map, "playByTime");

			playUrl = jsonKeyToString(map, "playUrl");

			actionSource = jsonKeyToString(map, "actionSource");

		} else if (functionType.equals("trickPlayControl")) {
			trickplayMode = jsonKeyToInteger(map, "trickplayMode");

			seekPosition = jsonKeyToInteger(map, "seekPosition");

			fastSpeed = jsonKeyToInteger(map, "fastSpeed");
		} else if (functionType.equals("toShowChannelList")) {
			// no parameters for this function type
		} else if (functionType.equals("pictureShow")) {
			showType = jsonKeyToString(map, "showType");

			pictureURL = jsonKeyToString(map, "pictureURL");

		} else if (functionType.equals("remoteControl")) {
			keyCode = jsonKeyToString(map, "keyCode");
			stbControl = jsonKeyToString(map, "STBControl");

		}
	}

	/**
	 * Shared by both parse paths, so either kind of getSubInfo request changes the key input used
	 * by later getSubInfo calls.
	 */
	private void jsonGetSubInfoToString(Map<String, String> map) {
		encryToken = jsonKeyToString(map, "EncryToken");

		deviceID = jsonKeyToString(map, "deviceID");

		ipAddress = jsonKeyToString(map, "ipAddress");

		macAddress = jsonKeyToString(map, "macAddress");

		random = jsonKeyToString(map, "random");

	}

	/**
	 * Returns 0 for an absent key or text that Integer.parseInt rejects; for example, "1.5" or
	 * "abc" both give 0.
	 */
	private int jsonKeyToInteger(Map<String, String> map, String key) {

		String value = null;
		int retInteger = 0;
		if (map.containsKey(key)) {

			value = map.get(key);
			try {
				retInteger = Integer.parseInt(value);
				Log.d(TAG, key + " is " + retInteger);
			} catch (NumberFormatException e) {
				Log.d(TAG, "Format error");
			}

		}

		return retInteger;
	}

	/**
	 * Returns null for an absent key, which overwrites any earlier value of the target field.
	 */
	private String jsonKeyToString(Map<String, String> map, String key) {

		String value = null;
		if (map.containsKey(key)) {

			value = map.get(key);

			Log.d(TAG, key + " is set");

		}

		return value;

	}

	/**
	 * Every value is stored through getString, so a number like 5 becomes "5"; that is why the
	 * integer readers parse text. A parse error is logged and swallowed, leaving the map empty
	 * when the constructor fails.
	 */
	private void putJosonToMap(String str, Map<String, String> map) {
		JSONObject jsonObj;
		try {

			jsonObj = new JSONObject();
			jsonObj = new JSONObject(str);
			Iterator<String> iter = jsonObj.keys();

			String key = null;
			String value = null;
			while (iter.hasNext()) {

				key = iter.next();
				value = jsonObj.getString(key);
				Log.d(TAG, "key is" + key);
				map.put(key, value);

			}

		} catch (JSONException e) {

			Log.d(TAG, "Jonson exception");

		}
	}

	/**
	 * Builds the message-1 reply from the plain fields. eventInfo and unknown actions give "",
	 * which doHandlerAction treats as nothing to post.
	 */
	private String formateToJoson() throws JSONException {

		JSONObject jsonObj = new JSONObject();
		if (action != null) {

			if (action.equals("getSubInfo")) {
				return formateGetSubInfoToJson(jsonObj);

			} else if (action.equals("getAppState")) {

				return formateGetAppStateToJson(jsonObj);
			} else if (action.equals("functionCall")) {

				return formateFunctionCallToJson(jsonObj);
			}

		}
		return "";

	}

	/**
	 * functionType is null only if no request so far has carried it; the exception makes message 1
	 * skip dispatch. remoteControl and unknown types return null.
	 */
	private String formateFunctionCallToJson(JSONObject jsonObj)
			throws JSONException {
		Log.d(TAG, "action is functioncall");
		String info = null;
		if (functionType == null) {
			throw new JSONException("functionType is null");
		}
		if (functionType.equals("startPlay")) {
			Log.d(TAG, "functionType is startPlay");
			jsonObj.put("type", "EVENT_CONTROL_SYNCTOSCREEN");

			jsonObj.put("mediaCode", mediaCode);
			jsonObj.put("mediaType", mediaType);
			jsonObj.put("playByBookmark", playByBookmark);
			jsonObj.put("playByTime", playByTime);
			jsonObj.put("playUrl", playUrl);
			jsonObj.put("actionSource", actionSource);
			info = jsonObj.toString();

		} else if (functionType.equals("toShowChannelList")) {

			Log.d(TAG, "functionType is toShowChannelList");
			jsonObj.put("type", "EVENT_TO_SHOW_CHANNELLIST");
			info = jsonObj.toString();

		} else if (functionType.equals("trickPlayControl")) {
			Log.d(TAG, "functionType is trickPlayControl");
			jsonObj.put("type", "EVENT_REMOTE_CONTROL");
			jsonObj.put("action", "functionCall");
			jsonObj.put("functionType", "trickPlayControl");
			// The mode goes out under the key "trickPlayMode", spelled differently from the
			// "trickplayMode" request key.
			jsonObj.put("trickPlayMode", trickplayMode);
			jsonObj.put("fastSpeed", fastSpeed);
			info = jsonObj.toString();

		} else if (functionType.equals("pictureShow")) {
			jsonObj.put("type", "EVENT_REMOTE_CONTROL");
			jsonObj.put("action", "functionCall");
			jsonObj.put("functionType", "pictureShow");
			jsonObj.put("showType", showType);
			jsonObj.put("pictureURL", pictureURL);
			info = jsonObj.toString();
		}
		return info;
	}

	/**
	 * playerVolume and unknown state types return null. The inputSate reply is an EVENT_TXT_GET
	 * event that doHandlerAction posts to the player.
	 */
	private String formateGetAppStateToJson(JSONObject jsonObj)
			throws JSONException {
		String info = null;

		Log.d(TAG, "stateType:" + stateType);
		if (stateType.equals("playerState")) {

			jsonObj.put("respondAction", "getAppState");
			jsonObj.put("stateType", "playerState");

			jsonObj.put("playBackState", playBackState);
			jsonObj.put("playerInstance", playerInstance);
			jsonObj.put("trickPlayMode", trickplayMode);
			jsonObj.put("fastSpeed", fastSpeed);
			jsonObj.put("mediaType", mediaType);
			jsonObj.put("mediaCode", mediaCode);

			info = jsonObj.toString();

		} else if (stateType.equals("appState")) {

			jsonObj.put("respondAction", "getAppState");
			jsonObj.put("stateType", "appState");
			jsonObj.put("serviceLogon", serviceLogon);

			info = jsonObj.toString();
		} else if (stateType.equals("inputSate")) {

			jsonObj.put("type", "EVENT_TXT_GET");
			jsonObj.put("elementID", elementID);

			info = jsonObj.toString();

		}
		Log.d(TAG, "json is " + jsonObj);
		return info;
	}

	/**
	 * encryptingCode is the hex ciphertext from the most recent getSubInfo, or null before any.
	 * userToken is added only when the area property allows it.
	 */
	private String formateGetSubInfoToJson(JSONObject jsonObj)
			throws JSONException {

		jsonObj.put("respondAction", "getSubInfo");
		jsonObj.put("respondType", "1");

		jsonObj.put("userID", userID);
		if(AreaSpecialProperties.isSupportDlnaGetUserToKen()){
			jsonObj.put("userToken", userToken);
		}
		
		jsonObj.put("encryptedPassword", encryptingCode);
		String info = jsonObj.toString();

		Log.d(TAG, "json is formatted");
		return info;

	}

	/**
	 * Reverses encrypt: hex text to bytes, then AES with a key rebuilt from the same seed.
	 */
	private String decrypt(String seed, String encrypted) throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] enc = toByte(encrypted);
		byte[] result = decrypt(rawKey, enc);
		return new String(result);
	}

	private byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		Log.d(TAG, "new decrypt");
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// The IV must match the one in encrypt byte for byte, or the round trip in getSubInfo
		// fails.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
				"0102030405060708".getBytes()));
		byte[] destory = cipher.doFinal(encrypted);

		return destory;
	}

	// Derives a 128-bit AES key from the seed via a seeded SHA1PRNG
	private byte[] getRawKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// A NoSuchProviderException here propagates through encrypt, and getSubInfo turns it into
		// a null reply.
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		return raw;
	}

	/**
	 * Upper-case digits, so toHex output is upper case; for example, byte 0x3A becomes "3A".
	 */
	private static final String HEX = "0123456789ABCDEF";

	private String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	private String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * An odd trailing character is ignored because len rounds down. "FF" parses to 255, which
	 * byteValue turns into -1. A pair that is not hex throws NumberFormatException.
	 */
	private byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();

		}

		return result;
	}

	/**
	 * A null buffer yields "" rather than an exception.
	 */
	private String toHex(byte[] buf) {
		if (buf == null) {
			return "";
		}

		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}

		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// b >> 4 sign-extends negative bytes, and the mask keeps only the high nibble. For b = -1
		// that gives 15, then b & 0x0f gives 15 again, producing "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));

	}

	/**
	 * PKCS5 padding rounds up to 16-byte blocks, so a 5-byte password gives 16 bytes, or 32 hex
	 * characters.
	 */
	private String encrypt(String seed, String cleartext) throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] result = encrypt(rawKey, cleartext.getBytes());
		return toHex(result);
	}

	private byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
				"0102030405060708".getBytes()));
		byte[] encrypted = cipher.doFinal(clear);

		return encrypted;
	}

	private MessageDigest mMessagedigest = null;

	/**
	 * Rows from this provider are read as name/value pairs in getSubInfo.
	 */
	Uri uri = Uri.parse("content://stbconfig/summary");

	/**
	 * Returns null when the query yields no cursor or any crypto step throws. Otherwise it returns
	 * the getSubInfo JSON with userID and the encrypted password.
	 */
	private String getSubInfo() {

		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		Log.d(TAG, "cursor is " + cursor);
		if (cursor != null) {
			String str = null;
			String name = null;
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("name"));
				if (name.equals("Iptv.Password")) {
					str = cursor.getString(cursor.getColumnIndex("value"));
					Log.d(TAG, "password read from db");
					// The stored value is passed through Utils.decodeAES before it is re-encrypted
					// with the derived key.
					userPassword = Utils.decodeAES(str);
					Log.d(TAG, "password decoded");
				}

				if (name.equals("Iptv.AccountID")) {
					userID = cursor.getString(cursor.getColumnIndex("value"));
					Log.d(TAG, "account ID is " + userID);
				}

			}
			cursor.close();

			// The concatenation order, token, device ID, IP, MAC and then random, decides the key,
			// so changing it changes every encrypted password.
			combineString = encryToken + deviceID + ipAddress + macAddress
					+ random;

			// Gives 32 upper-case hex characters whose bytes seed getRawKey. If MD5 is unavailable
			// this is null, and the NullPointerException inside encrypt is caught below as an
			// encrypt error.
			secureKey = getMD5String(combineString);

			if(sIptvInstance != null && AreaSpecialProperties.isSupportDlnaGetUserToKen()){
				if(sIptvInstance.getIPTVEpg() != null){
				Log.d(TAG, "getSubInfo --1-- userToken");
				userToken = sIptvInstance.getIPTVEpg().getUserToken();
				Log.d(TAG, "getSubInfo --2-- userToken");
				}
			}

			Log.d(TAG, "The secure key is generated");

			String name1 = "encrypt error";
			try {
				encryptingCode = encrypt(secureKey, userPassword);
			} catch (Exception e1) {

				Log.d(TAG, name1);
				return null;
			}
			Log.d(TAG, "The encryptingCode is generated");
			name1 = "dencrypt error";
			try {
				// The round trip makes a key or padding failure end the call with null instead of
				// sending an unchecked ciphertext.
				decryptingCode = decrypt(secureKey, encryptingCode);
			} catch (Exception e) {
				Log.d(TAG, name1);
				return null;
			}

			Log.d(TAG, "The decryptingCode is verified");

			try {
				return formateGetSubInfoToJson(new JSONObject());
			} catch (JSONException e) {
				Log.d(TAG, "transform to json error");

			}

		}

		return null;
	}

	@SuppressWarnings("unused")
	private String getAppState(String jsonStr) {
		Log.d(TAG, "getAppState enter ");
		String str = null;
		if (sIptvInstance != null) {
			mIPTVManager = sIptvInstance.getIPTVManager();
			if (mIPTVManager != null) {

				if (gStateType.equals("playerState")) {

					Log.d(TAG, "getAppState enter call native_exchangeData");
					str = mIPTVManager
							.native_exchangeData(27, jsonStr, gAction, gStateType);
				} else if (gStateType.equals("appState")) {
					str = mIPTVManager.native_getPlayerStatus(jsonStr);

				} else if (gStateType.equals("playerVolume")) {

					str = mIPTVManager
							.native_exchangeData(27, jsonStr, gAction, gStateType);

				} else if (gStateType.equals("inputSate")) {

				}

			}

		}

		return str;

	}

	private String getMD5String(String key) {
		String md5Str = null;
		try {
			// A new digest instance is stored on each call, so no state carries over between keys.
			mMessagedigest = MessageDigest.getInstance("MD5");

		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "Not such Algorithm exception");
			return null;
		}
		mMessagedigest.update(key.getBytes());
		byte[] bytes = mMessagedigest.digest();
		md5Str = toHex(bytes);

		return md5Str;
	}

	/**
	 * Created during construction, so it runs on the looper of the thread that constructed the
	 * service.
	 */
	private Handler mCallBackHandler = new Handler() {

		// Dispatches the message-1 request by action and subtype. Codes passed to
		// native_exchangeData: startPlay 20, trickPlayControl 21, setVolume 22, toShowChannelList
		// 23, pictureShow 25, remoteControl 26. inputSate and the fallback post infoString
		// instead.
		private void doHandlerAction() {

			// The && short-circuits, so functionType is read only for functionCall, and stateType
			// and eventType only for their own actions.
			if (action.equals("functionCall")
					&& functionType.equals("startPlay")) {
				Log.d(TAG, "start play");
				if (sIptvInstance != null) {
					if (!sIptvInstance.isForeGround()) {
						startIptvActivity();
					}
					mIPTVManager = sIptvInstance.getIPTVManager();
					if (mIPTVManager != null) {
						mIPTVManager.native_exchangeData(20, sendType, action,
								functionType);
					}
				}
			} else if (action.equals("functionCall")
					&& functionType.equals("trickPlayControl")) {
				Log.d(TAG, "trick play control");
				if (sIptvInstance != null) {
					// Trick play is dropped rather than bringing the activity forward.
					if (!sIptvInstance.isForeGround()) {
						Log
								.d(TAG,
										"IPTV is background, not respone trick play control");
						return;
					}
					mIPTVManager = sIptvInstance.getIPTVManager();
					if (mIPTVManager != null) {
						mIPTVManager.native_exchangeData(21, sendType, action,
								functionType);
					}
				}
			} else if (action.equals("functionCall")
					&& functionType.equals("toShowChannelList")) {
				Log.d(TAG, "toShowChannelList");

				if (sIptvInstance != null) {
					if (!sIptvInstance.isForeGround()) {
						startIptvActivity();
					}
					mIPTVManager = sIptvInstance.getIPTVManager();
					if (mIPTVManager != null) {
						mIPTVManager.native_exchangeData(23, sendType, action,
								functionType);
					}
				}
			} else if (action.equals("functionCall")
					&& functionType.equals("pictureShow")) {
				Log.d(TAG, "pictureShow");
				if (sIptvInstance != null) {
					if (!sIptvInstance.isForeGround()) {
						startIptvActivity();
					}

					// These show types are dropped while the activity is in the background.
					// startIptvActivity only sends an intent, so the check just after it can still
					// see the background state.
					if (showType.equals("showStop")
							|| showType.equals("zoomIn")
							|| showType.equals("zoomOut")
							|| showType.equals("rightRotate")
							|| showType.equals("leftRotate")) {
						// Reads IPTVAPPActivity.instance, a static separate from sIptvInstance.
						if (!IPTVAPPActivity.instance.isForeGround()) {
							Log
									.d(TAG,
											"IPTV is background, no respone the stop, right Rotate, left Rotate,  zoomIn and zoomOut operation");
							return;
						}
					}

					mIPTVManager = sIptvInstance.getIPTVManager();
					if (mIPTVManager != null) {
						mIPTVManager.native_exchangeData(25, sendType, action,
								functionType);
					}
				}

			} else if (action.equals("functionCall")
					&& functionType.equals("remoteControl")) {

				Log.d(TAG, "remoteControl");

				// Remote keys go to the player whether or not the activity is in front.
				if (sIptvInstance != null) {
					mIPTVManager = sIptvInstance.getIPTVManager();
					if (mIPTVManager != null) {

						mIPTVManager.native_exchangeData(26, sendType, action,
								functionType);

					}

				}

			}
			else if (action.equals("getAppState")
					&& stateType.equals("inputSate")) {
				Log.d(TAG, "get text");
				if (sIptvInstance != null) {
					if (!sIptvInstance.isForeGround()) {
						startIptvActivity();
					}
					mIPTVManager = sIptvInstance.getIPTVManager();
					if (mIPTVManager != null) {
						// An empty string comes from formateToJoson when no reply was built, and
						// is not posted.
						if (infoString != null && !("".equals(infoString))) {
							mIPTVManager.postEvent(infoString);
						}
					}
				}
			}
			else if (action.equals("eventInfo")
					&& eventType.equals("setVolume")) {
				Log.d(TAG, "set volume");
				// Volume changes are forwarded without bringing the activity forward.
				if (sIptvInstance != null) {
					mIPTVManager = sIptvInstance.getIPTVManager();
					if (mIPTVManager != null) {

						mIPTVManager.native_exchangeData(22, sendType, action,
								eventType);

					}

				}
			} else {
				// Reached for getSubInfo, eventInfo other than setVolume, getAppState other than
				// inputSate, and unmatched function types. For eventInfo, infoString is "", so
				// only the log line results.
				Log.d(TAG, "other operation");
				if (sIptvInstance != null) {

					if (!sIptvInstance.isForeGround()) {
						startIptvActivity();
					}

					mIPTVManager = sIptvInstance.getIPTVManager();
					if (mIPTVManager != null) {
						if (infoString != null && !("".equals(infoString))) {
							mIPTVManager.postEvent(infoString);
						} else {
							Log.d(TAG, "infostring is null");
						}
					}
				}
			}

		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {

			case 1:

				try {
					infoString = formateToJoson();
					Log.d(TAG, "info String is prepared");
				} catch (JSONException e) {
					Log.d(TAG, "transform to json error");
					return;
				}

				doHandlerAction();

			default:
				break;
			}
		}

	};

	private String gInfoString;

	private String gSendType;

}
