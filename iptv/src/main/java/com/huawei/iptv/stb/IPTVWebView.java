/*
 * Bridges page scripts and native code in a web view to the hosting activity. A static activity
 * reference, set by setIptvInstance, is used by most methods, which send Handler messages to that
 * activity's handler or broadcast to all users. shareData updates auth flags on the calling
 * thread, then posts the pair to remoteHandler, which writes it to the config provider and starts
 * XMPP setup once both a JID and a push server URL are known. When
 * AreaSpecialProperties.isSupportKuyun() holds, a runnable on kuyunHandler polls native TV state,
 * and hmwCallIptv posts JSON events to localHandler, which turns them into broadcasts. Several
 * actions run on short-lived threads after fixed sleeps.
 */
package com.huawei.iptv.stb;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import com.huawei.iptv.stb.provider.StbConfig;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.Hwbwebview;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IPTVWebView extends Hwbwebview {

	private final static String TAG = "IPTVAPP_IPTVWebView";

	/**
	 * Static, so all views share it; methods that need the activity return early, return -1 or do
	 * nothing while it is null.
	 */
	private static IPTVAPPActivity iptvInstance = null;

	/**
	 * Written by exit() and read in closeApp's wait loop, which may be on another thread; volatile
	 * makes the loop see the new value.
	 */
	static volatile boolean iptvExit = false;

	/**
	 * Holds the value from the latest shareData call, whatever its property, except the XMPP
	 * address property, which returns before this is set.
	 */
	private static String jIdString = null;

	private Handler mWebViewUIHandler = null;

	private Object mWebViewCore = null;

	private Method mMethod = null;

	/**
	 * Set only by the single-argument constructor; popUpLauncher and goHome do nothing while it is
	 * null.
	 */
	private Context mContext = null;

	private int lastLongPressKey = -1;

	private int keyLongPressTimes = 0;

	private boolean isNewGenerateEvent = false;

	private int lastMultiPressKey = -1;

	private long lastMultiPressTime = 0;

	private static final int MULTI_PRESS_PERIOD = 150;// ms

	private IPTVManager mIPTVManager = null;

	/**
	 * Read from STBSystemProperties.getBuildOffice() in every constructor.
	 */
	public String prop = null;

	/**
	 * Set to true by the background thread in controlMask, and only in EPG model.
	 */
	public boolean hidAdvertise = false;

	public boolean hidmask = false;

	private String mTVDesktopGetURL = null;

	private static final String packageName = "com.huawei.iptv.stb";

	// for StbConfig
	private String saslJID = null;

	private String JID = null;

	/**
	 * Filled by remoteHandler from the XMPPJID property, either the raw value or the JSON field
	 * when isUseXmppPasscode is on; sendXMPPMessage sends to this address.
	 */
	private String xmppJID = null;

	/**
	 * Filled only in passcode mode and then used as the SASL password in setXMPPJIDURL in place of
	 * the MAC.
	 */
	private String XMPPPasscode = null;

	/**
	 * Last pushServerURL value seen by remoteHandler; a change restarts the XMPP setup when a JID
	 * is already known.
	 */
	private String myPushServerURL = null;

	private String saslPassword = null;

	/**
	 * Upper-cased copy of the MAC from iptvInstance.getMac(); used as the SASL password when
	 * passcode mode is off.
	 */
	private String saslPasswordUper = null;

	/**
	 * Connection handle returned by initialXMPPConnection; sendXMPPMessage and
	 * registerXMPPCallback both take it.
	 */
	String xmppHandler = null;

	/**
	 * Set from shareData only when isSupportDlnaGetUserToKen() holds and the property is
	 * userToken.
	 */
	private String userToken = null;

	/**
	 * Column names for each row remoteHandler inserts: the property name goes in one and its value
	 * in the other.
	 */
	public final static String COLUMN_NAME = "name";

	public final static String COLUMN_VALUE = "value";

	private final static String ERROR = "-1";

	private final static int ERROR_INT = -1;

	/**
	 * Despite the name, this 0 also serves as the message code for localHandler and remoteHandler,
	 * and as array index 0 in the polling runnable.
	 */
	private final static int Mute_false = 0;

	private final static int Mute_true = 1;

	private final static int EPG_WIDTH = 720;

	private final static int EPG_HEIGHT = 576;

	private final static int HIDEPIC = 2;

	private final static int SHOWPIC = 1;

	private final static String OPERATION_ADD = "add";

	private final static String OPERATION_REMOVE = "remove";

	/**
	 * Last auth status that sendAuthChangeBroadcast has broadcast; it starts at this fixed text
	 * and is reset to it if it becomes null.
	 */
	public String appOldStatus = "\u7b49\u5f85\u8ba4\u8bc1";

	public Uri uriSummary = Uri.parse("content://stbconfig/summary");

	public Uri uriStbconfig = Uri.parse("content://stbconfig/stbconfig");

	/**
	 * Action of the broadcast sent by sendAuthChangeBroadcast when the auth status changes.
	 */
	public final static String ACTION = "com.android.action.AUTH_STATUS_CHANGE";

	/**
	 * Type codes accepted by iptvRemoteMediaCall; all three forward the message through
	 * sendXMPPMessage.
	 */
	private int hmwRmcXmppCBPlayerModeChanged = 30;

	private int hmwRmcXmppCBPlayerVolumeChanged = 31;

	private int hmwRmcXmppCBPlayerStateResponse = 32;

	/**
	 * Obtained in every constructor; getVolume and setVolume use its system stream.
	 */
	AudioManager mAudioManager;

	/**
	 * Created during construction with no Looper argument, so it posts to the looper of the
	 * constructing thread.
	 */
	Handler kuyunHandler = new Handler();

	/**
	 * Normal poll interval of five minutes; the short one of three seconds is used after native
	 * reports an error.
	 */
	private final static int NOTIFY_KUYUN_PERIOD = 5 * 60 * 1000; // ms

	private final static int NOTIFY_KUYUN_SHORT_PERIOD = 3 * 1000; // ms

	/**
	 * Polls native TV state and reschedules itself on each run, so one post keeps the cycle going
	 * until the area switch is off or localHandler removes it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 执行业务逻辑代码，或者使用Handler隔一段时间向UI线程发送的心跳消息
			if (!AreaSpecialProperties.isSupportKuyun()) {
				return;
			}

			String infoString = native_iptv_call_hmw("getCurrentTVState", null, 0);
			Log.i(TAG, "kuyunHandler infoString" + infoString);
			boolean isShortPeriod = false;

			// A reply such as "{Function:x}__error" splits on "__" into "{Function:x}" and
			// "error"; index 0 is forwarded and the next poll is made three seconds later instead
			// of five minutes.
			if (infoString != null && infoString.startsWith("{Function:") && infoString.endsWith("__error")) {
				String[] str_array = infoString.split("__");
				isShortPeriod = true;
				infoString = str_array[Mute_false] != null ? str_array[Mute_false] : infoString;
			}
			if (infoString != null) {
				// hmwCallIptv posts the text to localHandler, which parses it as JSON and
				// broadcasts the result.
				hmwCallIptv(infoString, null, 0);
			}
			if (isShortPeriod) {
				kuyunHandler.postDelayed(this, NOTIFY_KUYUN_SHORT_PERIOD);
			} else {
				kuyunHandler.postDelayed(this, NOTIFY_KUYUN_PERIOD);
			}
		}
	};

	public final static int EVENT_KEY_DOWN = 103;

	public final static int EVENT_KEY_UP = 104;

	/**
	 * Only this constructor stores the context in mContext.
	 */
	public IPTVWebView(Context context) {
		super(context);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		prop = STBSystemProperties.getBuildOffice();
		mContext = context;
		Log.i(TAG, "IPTVWebView(Context context)");
	}

	public IPTVWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		prop = STBSystemProperties.getBuildOffice();
		Log.i(TAG, "IPTVWebView(Context context, AttributeSet attrs)" + attrs.toString());
	}

	public IPTVWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		prop = STBSystemProperties.getBuildOffice();
		Log.i(TAG, "IPTVWebView(Context context, AttributeSet attrs, int defStyle)");
	}

	public IPTVWebView(Context context, AttributeSet attrs,
			int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		prop = STBSystemProperties.getBuildOffice();
		Log
				.i(TAG,
						"IPTVWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)");
	}

	/**
	 * Stores the activity in the shared static field used by every instance.
	 */
	public static void setIptvInstance(IPTVAPPActivity activity) {
		iptvInstance = activity;
	}

	/**
	 * Passing true releases the wait loop in closeApp.
	 */
	static void exit(boolean exit) {
		iptvExit = exit;
	}

	public static String getjIdString() {
		return jIdString;
	}

	public static void setjIdString(String jIdString) {
		IPTVWebView.jIdString = jIdString;
	}

	public void IPTVWebViewSetup() {

		Log.i(TAG, "IPTVWebViewSetup()");
		native_setup();
		Log.i(TAG, "finish native_setup()");
	}

	/**
	 * Returns true when getPackageInfo finds the package; NameNotFoundException is logged and
	 * gives false.
	 */
	private boolean isExists(Context context, String packageName, String className) {

		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException", e);
			return false;
		}
	}

	/**
	 * Casts getContext() to the activity, then hands the package and class names to
	 * IPTVRestartService as extras; nothing starts when the package is not installed.
	 */
	public void closeAndSwitchApp(final String packageName, final String className) {
		Log.d(TAG, "begin to switch app---------packageName--" + packageName
				+ "---className----" + className + "--------");
		IPTVAPPActivity context = (IPTVAPPActivity) this.getContext();
		if (isExists(context, packageName, className)) {
			Log.d(TAG, "starting restart service----------------------");
			Intent intent = new Intent();
			intent.setClass(context, IPTVRestartService.class);
			intent.putExtra("packageName", packageName);
			intent.putExtra("className", className);
			context.startService(intent);
		}
	}

	/**
	 * Broadcasts the canrestart action to all users, waits for exit(true), then shows a dialog
	 * whose OK button finishes the activity.
	 */
	public void closeApp() {
		Log.d(TAG, "call closeApp");
		if (iptvInstance != null) {
			Log.d(TAG, "iptv instance is not null");
			Intent intent = new Intent("com.huawei.iptv.stb.canrestart");
			((IPTVAPPActivity) this.getContext()).sendBroadcastAsUser(intent, UserHandle.ALL);

			// Spins on the calling thread; it ends only when another thread calls exit(true).
			while (!iptvExit) {
				// do nothing, wait for iptv app to exit
			}

			// setCancelable(false) leaves the OK button as the only way to close the dialog, and
			// that button also finishes the activity.
			AlertDialog.Builder isDialog = new AlertDialog.Builder(iptvInstance).setTitle(
					iptvInstance.getResources().getString(R.string.notice)).setMessage(
					iptvInstance.getResources().getString(R.string.restart_info)).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							iptvInstance.finish();

						}
					});

			isDialog.show();
		}
	}

	private native void native_setup();

	public native String native_iptv_call_hmw(String in, String out, int len);

	public void storeConfig(String key, String value) {
		Log.i(TAG, "Into Java storeConfig----------------------");

		ContentResolver resolver = getContext().getContentResolver();

	}

	/**
	 * The argument named oldStatus is treated as the new status: with a stored status of "A", a
	 * call with "B" broadcasts old "A" and new "B" and stores "B", and a second call with "B"
	 * sends nothing.
	 */
	public void sendAuthChangeBroadcast(String type, String oldStatus,
			String authErrorCode, String authErrorName) {
		Log.d(TAG, "entrance of sendAuthChangeBroadcast");

		if (iptvInstance == null) {
			return;
		}

		if (appOldStatus == null) {
			appOldStatus = "\u7b49\u5f85\u8ba4\u8bc1";
		}

		if (!appOldStatus.equals(oldStatus)) {
			Log.d(TAG, "status change");
			Intent intent = new Intent(ACTION);
			intent.putExtra("oldStatus", appOldStatus);
			intent.putExtra("newStatus", oldStatus);
			intent.putExtra("authErrorCode", authErrorCode);
			intent.putExtra("authErrorName", authErrorName);

			// Sent to all users through the activity, so nothing is broadcast before
			// setIptvInstance has run.
			iptvInstance.sendBroadcastAsUser(intent, UserHandle.ALL);

			appOldStatus = oldStatus;
		}
		Log.d(TAG, "exit sendAuthChangeBroadcast");
	}

	/**
	 * Only the string "false" acts. One thread calls sendHideAuthImgMessage in EPG model, and
	 * another sends HIDE_ADVERTISE to the activity handler. Any other value only logs.
	 */
	public void controlMask(String hide) {
		Log.d(TAG, "extrance of controlMask, flag is " + hide);
		if (hide.equals("false")) {
			// Hide Advertise.
			Log.d(TAG, "Hide Advertise");
			Thread hidSmallVideoAdvertiseThread = new Thread() {
				@Override
				public void run() {
					// Only in EPG model is the advertise flag set and the auth image hidden; the
					// mask message below is sent either way.
					if (iptvInstance != null && STBSystemProperties.isEPGModel()) {
						Log.d(TAG, "zxc controlMask() EPGModel --");
						hidAdvertise = true;
						sendHideAuthImgMessage();
						Log.d(TAG, "zxc controlMask() EPGModel --2--");
					}
				}
			};
			hidSmallVideoAdvertiseThread.start();

			// Hide mask.
			Log.d(TAG, "Hide mask");
			Thread notifyShow2IptvThread = new Thread() {
				@Override
				public void run() {
					if (iptvInstance != null) {
						// The message gets its target when the activity handler's sendMessage
						// enqueues it.
						Message msgHide = Message.obtain();
						msgHide.what = IPTVAPPActivity.HIDE_ADVERTISE;
						iptvInstance.handler.sendMessage(msgHide);
					}

				}
			};
			notifyShow2IptvThread.start();

		} else {
			Log.d(TAG, "no meaningful flag");
		}
	}

	/**
	 * Codes 30, 31 and 32 all pass strMsg unchanged to sendXMPPMessage and return its 0 or -1; any
	 * other code returns -1.
	 */
	public int iptvRemoteMediaCall(int type, String strMsg) {
		if (type == hmwRmcXmppCBPlayerModeChanged) {
			return sendXMPPMessage(strMsg);
		} else if (type == hmwRmcXmppCBPlayerVolumeChanged) {
			return sendXMPPMessage(strMsg);
		} else if (type == hmwRmcXmppCBPlayerStateResponse) {
			return sendXMPPMessage(strMsg);
		}
		return ERROR_INT;
	}

	/**
	 * Starts the launcher package's launch intent as a home intent in a new task; EPG model, a
	 * missing activity or context, or an intent that resolves to nothing all leave it doing
	 * nothing.
	 */
	public void popUpLauncher() {

		Log.d(TAG, "popUpLauncher");

		if (iptvInstance != null && mContext != null) {
			Log.d(TAG, "get package manager");
			PackageManager packageManager = mContext.getPackageManager();
			if (STBSystemProperties.isEPGModel()) {
				Log.d(TAG, "zxc popUpLauncher() EPGModel --1--");
				return;
			}

			if (packageManager != null) {
				Log.d(TAG, "packageManager is not null");
				Intent intent = packageManager.getLaunchIntentForPackage("com.huawei.iptv.launcher");
				if (intent != null) {
					Log.d(TAG, "intent is not null, will go home");
					List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

					// queryIntentActivities confirms at least one activity handles the intent
					// before it is started.
					if (list.size() > 0) {
						Log.d(TAG, "go launcher now");
						intent.addCategory(Intent.CATEGORY_HOME);
						// NEW_TASK is ORed into the existing flags so any flags set by
						// getLaunchIntentForPackage are kept.
						intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
						iptvInstance.startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * On a background thread, sleeps one second and, in areas that need it, waits for the auth
	 * result, then goes home and sends the hide-auth-image and hide-mask messages.
	 */
	public void exitIptvApp() {

		Log.d(TAG, "exitIptvApp enter ");
		Thread goHomeRequest = new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "TVDesktopGetURL  sleep ");
				try {
					Thread.sleep(1000); // milliseconds

					// wait until the auth result has been written when required
					while (AreaSpecialProperties.isSupportAuthedSwitchToLauncher()) {
						Log.d(TAG, "exitIptvApp bNeedCheckDb :" + bNeedCheckDb + ",bWriteDbSuc:" + bWriteDbSuc);
						if (!bNeedCheckDb || bWriteDbSuc) {
							break;
						}
						Thread.sleep(1000); // milliseconds
					}
				} catch (Exception e) {
					Log.d(TAG, "Sleep exception");
					return;
				}

				goHome();
				sendHideAuthImgMessage();
				sendHideMaskMessage();
				Log.d(TAG, "hide advertise 7");

			}
		};
		goHomeRequest.start();
	}

	/**
	 * Works like popUpLauncher, but the launcher package comes from
	 * AreaSpecialProperties.getLauncherType(), and the page may be cleared first.
	 */
	public void goHome() {
		{
			Log.d(TAG, "goHome");

			if (iptvInstance != null && mContext != null) {
				if (STBSystemProperties.isEPGModel()) {
					Log.d(TAG, "zxc goHome() EPGModel --");
					return;
				}

				Log.d(TAG, "get package manager");
				PackageManager packageManager = mContext.getPackageManager();

				if (packageManager != null) {
					Log.d(TAG, "packageManager is not null");
					Intent intent = packageManager
							.getLaunchIntentForPackage(AreaSpecialProperties.getLauncherType());
					if (intent != null) {
						Log.d(TAG, "intent is not null, will go home");
						List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

						if (list.size() > 0) {
							Log.d(TAG, "go home now");
							if (AreaSpecialProperties.isSupportHomeListener()) {
								Log.d(TAG, "Open Url");
								// Only when isSupportHomeListener() holds is the page replaced
								// with about:blank before the home intent starts.
								this.Load("about:blank");
							}
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
							iptvInstance.startActivity(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * Asks the activity to hide the mask.
	 */
	public void hideMask() {
		Log.d(TAG, "In the function hideMask");
		sendHideMaskMessage();
	}

	/**
	 * obtainMessage binds the message to the activity handler; without an activity nothing is
	 * sent.
	 */
	public void sendHideAuthImgMessage() {

		if (iptvInstance == null) {
			return;
		}
		Message msgHide = iptvInstance.handler.obtainMessage();
		msgHide.what = IPTVAPPActivity.HIDE_AUTH_IMG;
		iptvInstance.handler.sendMessage(msgHide);
	}

	/**
	 * Reads mute state from the native layer, not from AudioManager.
	 */
	public int isMute() {

		return native_is_mute();
	}

	/**
	 * The caller's code is passed through as the message what, so the activity handler decides
	 * which toast it means.
	 */
	public void resUsageToast(int what) {
		Log.d(TAG, "entrance of resUsageToast");

		if (iptvInstance != null) {
			Message msg = iptvInstance.handler.obtainMessage();
			msg.what = what;
			iptvInstance.handler.sendMessage(msg);
		}
	}

	public void mute(int n) {
		native_mute(n);
	}

	/**
	 * Returns the system stream volume index, or 0 when no AudioManager is held.
	 */
	public int getVolume() {
		int index = 0;
		if (mAudioManager != null) {
			index = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		} else {
			Log.i(TAG, "mAudioManager == null ");
		}
		return index;
	}

	/**
	 * Clamps the index to 0..100 before setting the system stream, so 150 becomes 100 and -5
	 * becomes 0; flag 0 asks for no UI.
	 */
	public void setVolume(int index) {
		Log.i(TAG, "in setVolume ");

		if (index > 100) {
			Log.i(TAG, "volNum > 100 volNum = " + index);
			index = 100;
		}

		if (index < 0) {
			Log.i(TAG, "volNum < 0 volNum = " + index);
			index = 0;
		}

		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, index, 0);
		} else {
			Log.i(TAG, "mAudioManager == null ");
		}
	}

	private native int native_get_volume();

	private native void native_set_volume(int n);

	private native int native_is_mute();

	private native void native_mute(int n);

	/**
	 * Native volume path, separate from the AudioManager one used by getVolume and setVolume.
	 */
	public int getSystemVolume() {
		return native_get_volume();
	}

	public void setSystemVolume(int n) {
		native_set_volume(n);
	}

	public void setWebViewHandler(Handler msgHandler) {
		mWebViewUIHandler = msgHandler;
	}

	/**
	 * Starts the named activity after a one-second sleep on a new thread; a null package or class
	 * name skips the start, and an interrupted sleep returns without starting.
	 */
	public void startLocalApp(final String packageName, final String className) {
		Log.d(TAG, "call startLocalApp packageName[" + packageName + "], className["
				+ className + "]");
		Thread startAppRequest = new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "startLocalApp thread run, sleep 1s");

				try {
					Thread.sleep(1000); // milliseconds
				} catch (Exception e) {
					Log.d(TAG, "Sleep exception");
					return;
				}

				if (packageName != null && className != null) {

					Intent i = new Intent();
					i.setClassName(packageName, className);
					iptvInstance.startActivity(i);
				}

			}

		};

		startAppRequest.start();
		Log.d(TAG, "end call startLocalApp");
	}

	/**
	 * Waits one second on a new thread, then calls updateApp from that thread.
	 */
	public void startUpdateApp() {
		Log.d(TAG, "call startUpdateApp");
		Thread startAppRequest = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000); // milliseconds
				} catch (Exception e) {
					Log.d(TAG, "Sleep exception");
					return;
				}
				updateApp();
			}
		};

		startAppRequest.start();
		Log.d(TAG, "end call startUpdateApp");
	}

	/**
	 * Broadcasts the UPGRADE_CHECK action to all users through the activity.
	 */
	public void updateApp() {
		Log.d(TAG, "call updateApp");

		Intent intent = new Intent();
		intent.setAction("android.intent.action.UPGRADE_CHECK");
		iptvInstance.sendBroadcastAsUser(intent, UserHandle.ALL);

		Log.d(TAG, "end call updateApp");
	}

	/**
	 * Set to true by shareData on AuthSuccess; it makes exitIptvApp wait for the database write
	 * and makes XMPP address updates request a reconnect.
	 */
	public boolean bNeedCheckDb = false;

	/**
	 * Only ever set to true, by remoteHandler after it has inserted an authStatus of AuthSuccess.
	 */
	private boolean bWriteDbSuc = false;

	/**
	 * Set to true when shareData sees an authStatus of AuthTimeout, ServerError or NoUsername.
	 */
	public boolean authFailed = false;

	int newKeyCode;

	public String getXMPPPlayControlEventSubscriberList() {
		String ret = "-1";
		if (iptvInstance == null || iptvInstance.xmppService == null) {

		} else {
			Log.e(TAG, "function is not come true");
		}
		return ret;
	}

	/**
	 * Sends str to xmppJID over the xmppHandler connection and returns 0 once the remote call
	 * returns, its own result only logged; -1 means no activity, no XMPP service or a
	 * RemoteException.
	 */
	public int sendXMPPMessage(String str) {
		int ret = -1;

		if (iptvInstance == null || iptvInstance.xmppService == null) {
			ret = -1;
		} else {
			try {
				Log.i(TAG, "sendXMPPMessage result = "
						+ iptvInstance.xmppService.sendXMPPMessage(xmppHandler, xmppJID, str));
				ret = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public String getXmppRoster() {
		String ret = "-1";
		if (iptvInstance == null || iptvInstance.xmppService == null) {

		} else {
			Log.e(TAG, "function is not come true");
		}
		return ret;
	}

	public int xmppAddREmoveRoster(String operation, String userid, String value) {
		int ret = -1;

		Log.d(TAG, "operation=" + operation + " , jid=" + userid + " ,groupName="
				+ value);

		if (OPERATION_ADD.equals(operation)) {
			if (iptvInstance == null || iptvInstance.xmppService == null) {
				return -1;
			}
		} else if (OPERATION_REMOVE.equals(operation)) {
			if (iptvInstance == null || iptvInstance.xmppService == null) {
				return -1;
			}
		} else {
			Log.d(TAG, "this operation=" + operation + " is error!");
			return -1;
		}

		Log.e(TAG, "function is not come true");
		return ret;
	}

	/**
	 * Built during construction, so it handles messages on the constructing thread's looper; each
	 * message carries a JSON string whose Function field picks the broadcast action and extras.
	 */
	public Handler localHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!AreaSpecialProperties.isSupportKuyun()) {
				return;
			}

			Log.i(TAG, "localHandler handleMessage, msg.what is "
					+ msg.what);
			if (msg.what == Mute_false) {
				String in = msg.getData().getString("in");
				String out = msg.getData().getString("out");
				int len = msg.getData().getInt("len");
				try {
					JSONObject jsonObject = new JSONObject(in); // 解析的json数据
																// data为json的数据格式
					String Function = jsonObject.getString("Function");
					Intent intent = new Intent();
					String channelInfo = null;

					Log.i(TAG, "localHandler: function=" + Function);
					// For example channelName "News" and channelNum "5" give a TV_CHANGED
					// broadcast whose channelInfo is "News:5".
					if (Function.equals("channelInfo")) {
						channelInfo = jsonObject.getString("channelName") + ":"
								+ jsonObject.getString("channelNum");
						intent.setAction("com.tv.TV_CHANGED");
						intent.putExtra("channelInfo", channelInfo);
						channelInfo = intent.getStringExtra("channelInfo");
					} else if (Function.equals("serviceStateType")) {
						String newType = jsonObject.getString("newType");
						String oldType = jsonObject.getString("oldType");
						String newContentInfo = null;
						String oldContentInfo = null;
						// The content infos are optional: a missing key is logged and leaves the
						// value null instead of dropping the event.
						try {
							newContentInfo = jsonObject.getString("newContentInfo");
						} catch (Exception e) {
							Log.d(TAG, "newContentInfo parse json exception");
						}
						try {
							oldContentInfo = jsonObject.getString("oldContentInfo");
						} catch (Exception e) {
							Log.d(TAG, "oldContentInfo parse json exception");
						}
						if (newType.equals("TYPE_CHANNEL")
								&& oldType.equals("TYPE_EPG")) {
							intent.setAction("com.tv.TV_APPLICATION_START");
							intent.putExtra("channelInfo", newContentInfo);
							// Removing before posting leaves a single pending poll, so repeated
							// start events do not stack up polls.
							kuyunHandler.removeCallbacks(runnable);
							kuyunHandler.postDelayed(runnable, NOTIFY_KUYUN_PERIOD);
							channelInfo = intent.getStringExtra("channelInfo");
						} else if ((oldType.equals("TYPE_CHANNEL") && newType
								.equals("TYPE_EPG"))
								|| (oldType.equals("TYPE_TSTV") && newType
										.equals("TYPE_EPG"))) {
							intent.setAction("com.tv.TV_APPLICATION_STOP");
							kuyunHandler.removeCallbacks(runnable);
						} else {
							intent.setAction("com.tv.TV_STATE_CHANGED");
							intent.putExtra("newType", newType);
							intent.putExtra("newContentInfo", newContentInfo);
							intent.putExtra("oldType", oldType);
							intent.putExtra("oldContentInfo", oldContentInfo);
							channelInfo = newType + ":" + newContentInfo + ";" + oldType
									+ ":" + oldContentInfo;
						}
					} else if (Function.equals("startKuYunApp")) {
						intent.setAction("com.tv.TV_GUI_SWITCH");
					} else if (Function.equals("getCurrentTVState")) {
						String contentInfo = jsonObject.getString("contentInfo");
						String playPosition = jsonObject.getString("playPosition");
						channelInfo = "TYPE_CHANNEL" + ";" + contentInfo + ";"
								+ playPosition;
						intent.setAction("com.tv.CURRENT_TV_STATUS_NOTIFICATION");
						intent.putExtra("type", "TYPE_CHANNEL");
						intent.putExtra("contentInfo", contentInfo);
						intent.putExtra("playPosition", playPosition);
					}

					Log.i(TAG, "KuYun: sendBroadcast 0 action:" + intent.getAction()
							+ ",extra:" + channelInfo);
					if (iptvInstance != null) {
						iptvInstance.sendBroadcastAsUser(intent, UserHandle.ALL);
					}
				} catch (JSONException ex) {
					Log.w(TAG, "Error parsing json  exception = " + ex);
				}
			}
		}
	};

	/**
	 * Posts the arguments to localHandler with code 0 and returns 0 at once; when the area switch
	 * is off, nothing is posted.
	 */
	int hmwCallIptv(String in, String out, int len) {
		if (!AreaSpecialProperties.isSupportKuyun()) {
			return 0;
		}

		Log.i(TAG, "hmwCallIptv: in=" + in + ";out=" + out + ";len=" + len);
		Message msg = localHandler.obtainMessage();
		msg.what = Mute_false;
		Bundle data = new Bundle();
		data.putString("in", in);
		data.putString("out", out);
		data.putInt("len", len);
		msg.setData(data);
		localHandler.sendMessage(msg);

		return 0;
	}

	/**
	 * Runs each shareData pair posted to it: stores the pair in the config provider, then applies
	 * auth, XMPP and desktop URL rules by property name; a null property or value, or no activity,
	 * drops the message.
	 */
	public Handler remoteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.i(TAG, "remoteHandler handleMessage, msg.what is " + msg.what);
			if (msg.what == Mute_false) {

				String property = msg.getData().getString("property");
				String value = msg.getData().getString("value");
				Log.d(TAG, "get the property is " + property + " value is " + value);

				if (property == null || value == null) {
					Log.d(TAG, "property is null or value is null");
					return;
				}

				if (iptvInstance == null) {
					Log.d(TAG, "error, iptv instance is null");
					return;
				} else {

					// In passcode mode the XMPPJID value is JSON that holds both the JID and the
					// passcode; a parse error keeps the earlier values.
					if (AreaSpecialProperties.isUseXmppPasscode()) {
						if (property.equals("XMPPJID")) {

							try {
								JSONObject jsonObject = new JSONObject(value); // 解析的json数据
								xmppJID = jsonObject.getString("XMPPJID");
								XMPPPasscode = jsonObject.getString("XMPPPasscode");
								Log.d(TAG, "xmppJID:" + xmppJID);

							} catch (JSONException ex) {
								Log.w(TAG,
										"Error parsing json  exception = "
												+ ex);
							}
						}
					}

					Log.d(TAG, "write databases");
					ContentValues values = new ContentValues();
					ContentResolver cr = iptvInstance.getContentResolver();
					values.put(COLUMN_NAME, property);
					values.put(COLUMN_VALUE, value);
					// Every property is inserted before the special cases, so the raw value is
					// stored even when it is JSON.
					cr.insert(StbConfig.getTableUri(property), values);


					if (AreaSpecialProperties.isSupportAuthedSwitchToLauncher()) {
						// In this mode NoUsername opens the launcher after 50 ms and returns,
						// skipping the rest of this handler.
						if (property.equals("authStatus")
								&& (value.equals("NoUsername"))) {
							Thread goHomeRequest = new Thread() {
								@Override
								public void run() {
									try {
										Thread.sleep(50); // milliseconds
										Log.d(TAG,
												"shareData --1-- NoUsername");
										iptvInstance.getIPTVEpg().popUpLauncher();
									} catch (Exception e) {
										Log.d(TAG,
												"shareData Sleep exception");
									}
								}
							};
							goHomeRequest.start();
							return;
						}
					}

					// Set only after the insert above, so exitIptvApp's wait ends only once the
					// status is in the provider.
					if (property.equals("authStatus") && value.equals("AuthSuccess")) {
						bWriteDbSuc = true;
					}

					if (property.equals("XMPPJID")) {
						if (!AreaSpecialProperties.isUseXmppPasscode()) {
							// Without passcode mode the whole value is the JID.
							xmppJID = value.substring(0, value.length());
						}

						Log.d(TAG, "xmppJID is " + xmppJID);
						// Connection setup starts here only if the push URL is already known; if
						// not, the pushServerURL branch starts it when that URL arrives.
						if (myPushServerURL != null) {
							Log.d(TAG, "init connection");
							Thread xmppJIDtNotifyRequest = new Thread() {
								@Override
								public void run() {
									Log.d(TAG,
											"setXMPPJIDURL");
									setXMPPJIDURL(xmppJID, myPushServerURL);
								}
							};
							xmppJIDtNotifyRequest.start();
						}
					} else if (property.equals("pushServerURL")) {
						String oldPushServerURL = myPushServerURL;
						myPushServerURL = value;
						Log.d(TAG, "myPushServerURL is " + myPushServerURL);

						// The first URL always differs from the null held before, so setup runs if
						// a JID is known; sending the same URL again does nothing.
						if (!value.equals(oldPushServerURL)) {
							Log.d(TAG, "myPushServerURL is not the same");
							if (xmppJID != null) {
								Log.d(TAG, "init connection");
								Thread pushServerURLNotifyRequest = new Thread() {
									@Override
									public void run() {
										Log.d(TAG, "setXMPPJIDURL");
										setXMPPJIDURL(xmppJID, myPushServerURL);
									}

								};
								pushServerURLNotifyRequest.start();
							}
						}

					} else if (property.equals("TVDesktopGetURL")) {
						Log.d(TAG, "Get the TVDesktopGetURL");
						// The desktop URL is read back from the provider just written, not taken
						// from value.
						ContentResolver iptvInstanceResolver = iptvInstance
								.getContentResolver();
						mTVDesktopGetURL = StbConfig.getValue(iptvInstanceResolver,
								"TVDesktopGetURL");

					}

				}
			}
		}
	};

	private void setUserToken(String token) {
		userToken = token;
	}

	public String getUserToken() {
		return userToken;
	}

	/**
	 * Returns the sync service's result, or -1 when there is no activity or service or the call
	 * throws RemoteException.
	 */
	public int dlnaPlayerModeChanged(int volume, int maxVolume,
			int mute, int position, int length, int rate) {
		Log.d(TAG, "entrance of dlnaPlayeModeChanged");

		int result = -1;

		if (iptvInstance != null && iptvInstance.syncService != null) {
			Log.d(TAG, "Send the playr mode changed message");
			try {
				result = iptvInstance.syncService.dmrPlayerModeChanged(
						volume, maxVolume, mute, position, length, rate);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "iptvInstance is null or syncService is null");

		return result;

	}

	/**
	 * Same -1 rules as dlnaPlayerModeChanged, forwarding only volume, maximum and mute.
	 */
	public int dlnaPlayerVolumeChanged(int volume, int maxVolume, int mute) {
		Log.d(TAG, "entrance of dlnaPlayerVolumeChanged");

		int result = -1;

		if (iptvInstance != null && iptvInstance.syncService != null) {
			Log.d(TAG, "Send the volume changed message");
			try {
				result = iptvInstance.syncService.dmrPlayerVolumeChanged(
						volume, maxVolume, mute);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		Log.d(TAG, "iptvInstance is null or syncService is null");

		return result;

	}

	public int dlnaPlayerMuted(int muted) {
		Log.d(TAG, "entrance of dlnaPlayerMuted");

		final int result = -1;

		if (iptvInstance != null && iptvInstance.syncService != null) {

			Log.d(TAG, "Send the volume muted message");

			try {
				iptvInstance.syncService.dmrPlayerMuted(muted);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
		Log.d(TAG, "iptvInstance is null or syncService is null");

		return result;
	}

	public String getXMPPHandler() {
		return xmppHandler;
	}

	/**
	 * Runs on worker threads started by remoteHandler. For "user@host" the SASL user is "user"; a
	 * JID without '@' clears it, and a null JID leaves it unchanged. The connection handle is
	 * stored and the activity's callback is registered on it.
	 */
	public void setXMPPJIDURL(String xmppJid, String pushServerUrl) {
		Log.d(TAG, "entrance of setXMPPJIDURL");
		if (xmppJid != null) {
			int index = xmppJid.indexOf("@");
			if (-1 != index) {
				saslJID = xmppJid.substring(0, index);
				Log.d(TAG, "saslJID is " + saslJID);
			} else {
				saslJID = null;

				Log.d(TAG, "error jid");
			}
		}

		if (iptvInstance != null) {
			saslPassword = iptvInstance.getMac();

			// If getMac returns null, the earlier upper-case password is kept and reused.
			if (saslPassword != null) {
				saslPasswordUper = saslPassword.toUpperCase();
			}

			Log.d(TAG, "saslPassword is " + (saslPasswordUper != null ? "set" : "null"));

			if (iptvInstance.xmppService != null) {
				Log.d(TAG, "init connect 1");
				try {

					Log.d(TAG, "init connect");
					if (AreaSpecialProperties.isUseXmppPasscode()) {
						xmppHandler = iptvInstance.xmppService
								.initialXMPPConnection(packageName, pushServerUrl, xmppJid,
										saslJID, XMPPPasscode);
					} else {
						xmppHandler = iptvInstance.xmppService
								.initialXMPPConnection(packageName, pushServerUrl, xmppJid,
										saslJID, saslPasswordUper);

					}
					iptvInstance.xmppService.registerXMPPCallback(xmppHandler,
							iptvInstance.xmppCallback);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the caller's thread: flags and XMPP requests are handled here right away, and the
	 * provider write and connection logic follow later on remoteHandler.
	 */
	public void shareData(final String property, final String value) {

		Log.d(TAG, "entrance of shareData, property is " + property + " value is "
				+ value);

		// The XMPP address is stored straight away and never reaches remoteHandler or jIdString. A
		// reconnect request (REQUEST_XMPP_PARAM) goes to the activity only once an AuthSuccess has been seen.
		if (property.equals("Device.X_CTC_IPTV.XMPP")) {
			if (bNeedCheckDb) {
				Log.d(TAG,
						"XMPP has connect,need reconnect");

				Message msg = iptvInstance.handler.obtainMessage();
				msg.what = IPTVAPPActivity.REQUEST_XMPP_PARAM;
				Bundle data = new Bundle();
				data.putString("url", value);
				msg.setData(data);
				iptvInstance.handler.sendMessage(msg);
			}

			Log.d(TAG, "updata Device.X_CTC_IPTV.XMPP");
			// StbConfig.updata writes the address under the same property name, so the AuthSuccess
			// branch can read it back later.
			StbConfig.updata(getContext().getContentResolver(),
					"Device.X_CTC_IPTV.XMPP", value);
			return;
		}

		// On AuthSuccess the stored XMPP address is sent to the activity with REQUEST_XMPP_PARAM.
		// bNeedCheckDb then makes exitIptvApp wait until remoteHandler has written this status.
		if (property.equals("authStatus") && value.equals("AuthSuccess") && iptvInstance != null) {
			String XMPPurl = StbConfig.getValue(iptvInstance.getContentResolver(),
					"Device.X_CTC_IPTV.XMPP");
			Log.d(TAG, "XMPPurl:" + XMPPurl);
			Message msg = iptvInstance.handler.obtainMessage();
			msg.what = IPTVAPPActivity.REQUEST_XMPP_PARAM;
			Bundle data = new Bundle();
			data.putString("url", XMPPurl);
			msg.setData(data);
			iptvInstance.handler.sendMessage(msg);
			bNeedCheckDb = true;
			Log.d(TAG, "bNeedCheckDb:" + bNeedCheckDb);
		} else if (property.equals("authStatus")
				&& (value.equals("AuthTimeout")
						|| value.equals("ServerError") || value.equals("NoUsername"))) {
			authFailed = true;
			Log.d(TAG, "authFailed:" + authFailed);
		}

		if (AreaSpecialProperties.isSupportDlnaGetUserToKen()) {
			// The userToken name is matched ignoring case, unlike the other property checks.
			if (property.equalsIgnoreCase("userToken")) {
				Log.d(TAG,
						"shareData --2-- userToken");
				setUserToken(value);
			}
		}

		Message msg = remoteHandler.obtainMessage();
		msg.what = Mute_false;
		Bundle data = new Bundle();
		data.putString("property", property);
		data.putString("value", value);
		msg.setData(data);
		remoteHandler.sendMessage(msg);
		Log.d(TAG, "exit shareData");

		// Any property's value ends up here, not only IDs; the XMPP address is the one case that
		// returns before this line.
		setjIdString(value);

	}

	public void sendHideMaskMessage() {
		if (iptvInstance != null) {
			// A plain new Message is enough because sendMessage sets the handler as its target.
			Message msgHide = new Message();
			msgHide.what = IPTVAPPActivity.HIDE_MASK;
			iptvInstance.handler.sendMessage(msgHide);
		}
	}

}
