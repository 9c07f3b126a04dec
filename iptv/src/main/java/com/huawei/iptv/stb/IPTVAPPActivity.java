/*
 * Hosts the set-top TV front end: a native middleware player drawn on an IPTVVideoView and a
 * browser-based EPG (IPTVWebView) laid over it. onCreate loads the views, binds the XMPP,
 * XMPP-callback and sync-to-screen services, and starts the browser on its own thread. Once the
 * video surface exists, a second thread waits for the network, the zero-touch flag and browser
 * init, then starts the middleware and polls authentication. That thread reports progress to the
 * shared main-thread handler, which drives the advertise, mask, notification and warning views.
 * Suspend and exit both tear down services, receivers and the wake lock, then end in onDestroy,
 * which kills the process.
 */
package com.huawei.iptv.stb;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import com.huawei.iptv.stb.provider.StbConfig;
import android.util.JNIUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.iptv.stb.dlna.ISyncToScreen;
import com.huawei.iptv.stb.dlna.SyncToScreenService;
import com.huawei.iptv.stb.third_party.IptvStbService;
import com.huawei.iptv.stb.util.IPTVHttpUtil;
import com.huawei.stb.xmpp.IXMPPCallback;
import com.huawei.stb.xmpp.IXMPPService;
import com.zalvafen.mediarender.itv.dmr.aidl.MihuaService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class IPTVAPPActivity extends Activity implements IPTVManager.MidWareEventListener,
		IPTVVideoView.SurfaceEventListener {
	private static final String TAG = "IPTVAPP_IPTVAppActivity";
	/**
	 * Set in onCreate only after the video view is found. The handler's LOAD_URL case and
	 * initDataBase reach the activity through this static rather than through this.
	 */
	public static IPTVAPPActivity instance;
	/**
	 * Static, so it counts middleware start failures across every activity instance in the
	 * process; onMidWareCreatedFailed compares it to MAX_RESTART_TIMES.
	 */
	private static int restartTimes=0;
	/**
	 * Browser init state that hwbBrowserSetup shares with the network-check thread: 0 while Init
	 * has not returned, 1 after a zero result, -1 after a non-zero result.
	 */
	private Integer browserInitSignal = 0;
	private IPTVManager mIPTVManager = null;
	private IPTVKeyCode mIPTVKeyCode = null;
	private IPTVVideoView mIPTVVideoView = null;
	private IPTVWebView mIPTVEpg = null;
	private SurfaceView subTitleSurface = null;	
	private AreaSpecialProperties mAreaProperty = null;
	private AuthenticationImageView mAuthenticationImageView = null;
	private AdvertiseImageView mAdvertiseImageView = null;
	private NetWarningView mNetWarningView = null;
	Intent kuyunIntent = null;
	private MaskImageView mMaskImageView = null;
	private int mPlaymode = 0;
	private ErrorHandler mErrHandler = null;
	public EthernetStateEnum mEthernetState = EthernetStateEnum.ETHERNET_S_FAIL;
	public PppStateEnum mPppState = PppStateEnum.PPP_S_FAIL;
	public WifiStateEnum mWifiState = WifiStateEnum.WIFI_S_FAIL;
	public boolean isMask = false;
	public boolean isCreateEnter = false;
	private int mPlayID = -1;	
	private int maskCheckTime = 0;
	public long startTime = 0;
	public int  loadingTime = 0;
	private boolean isNetOn = false;
	/**
	 * Set true by the background part of enterSuspendOff just before it posts DESTROY. onDestroy
	 * then skips the cleanup that suspend already did.
	 */
	private boolean mDoRealsuspendoff = false;	
	private int mVideoCallPause = 0;
	public boolean isForeGround = false;	
	private Context mContext = null;
	private PowerManager.WakeLock mWakeLock = null;
	private HomeListener mHomeListener = null;
	private JNIUtils mJNI ;
	private AudioManager mAudioManager;
	private Runnable sendable;
	private Thread eventThread;

	/**
	 * Static code of the last message sent by sendMessageToHandler. A repeat of the same code is
	 * dropped until a different code goes out.
	 */
	static private int currentMsg = 0;
	private boolean isTimeout = false;
	/**
	 * Polled by the network-check thread started in onSurfaceCreated so it stops between steps.
	 * onStop sets it and onStart clears it.
	 */
	private boolean needStopThread = false;

	/**
	 * Reads the zeroTouchFinished setting once. The value "0" turns on zero-touch mode here and in
	 * the advertise view; any other value, or a missing one, leaves it off.
	 */
	private void checkZeroModel() {		
		String zeroTouchFinished = StbConfig.getValue(getContentResolver(),"zeroTouchFinished");
		Log.d(TAG,"zeroTouchFinished is " + zeroTouchFinished);
		if("0".equals(zeroTouchFinished)) {
			isZeroModel = true;			
			mAdvertiseImageView.setZeroModel();
		}
	}

	/**
	 * Queries the config table directly for the zeroTouchFinished row. The network-check thread
	 * calls it once per second while in zero-touch mode.
	 */
	private boolean checkZeroTouchFinished() {
		Uri uriSummary = StbConfig.getTableUri("zeroTouchFinished");
		String key="";
		String []strs = new String[] {"value"};
		Cursor c = null;
		try {
			c = getContentResolver().query(uriSummary, strs, "name=?", new String[] {"zeroTouchFinished"}, null);
			if ((c != null) && (0 != c.getCount())) {
					c.moveToNext();
					key = c.getString(c.getColumnIndex("value"));
					Log.d(TAG,"zeroTouchFinished is " + key);
					c.close();
			}else {
				Log.e(TAG,("NO zeroTouchFinished DATA"));
			}			
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		finally { 
			if(null != c) c.close();
		}
		// Only the exact text "1" counts as finished. An empty table, a query exception or any
		// other value gives false.
		if(("1").equals(key)) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Decides whether the network-check thread waits for zero-touch completion before moving to
	 * the 80 step.
	 */
	private boolean isZeroModel = false;

	static {
		// Runs once, when the class is first initialized and before any instance exists. The
		// libraries load in this order, and a missing one throws UnsatisfiedLinkError, which stops
		// the class from loading.
		Log.d(TAG,"enter IPTVAPPActivity loadLibrary");
		System.loadLibrary("apkproxy");
		System.loadLibrary("hmwhal");
		System.loadLibrary("hmwutility");
		System.loadLibrary("hmwmgmt");
		System.loadLibrary("hmwconfigclient");
		System.loadLibrary("hmw");
		System.loadLibrary("hmw_jni_iptv");
		Log.d(TAG,"exit  IPTVAPPActivity loadLibrary");
	}

	/**
	 * Connection for the sync-to-screen service. It keeps the remote interface in syncService
	 * while bound and nulls it on disconnect.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			syncService = ISyncToScreen.Stub.asInterface(service);
			try {
				Log.d(TAG, "bind sync to screen");
				// DLNA binding is requested as soon as the service connects. A remote failure is
				// only logged and syncService stays set.
				syncService.bindDLNA();
			} catch (RemoteException e) {
				Log.d(TAG, "do bind exception");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d(TAG, "onServiceDisconnected");
			syncService = null;
		}

	};

	/**
	 * Keeps the XMPP service interface. onPostExecute returns early while it is still null, and
	 * the teardown paths skip deinit when it is null.
	 */
	private ServiceConnection xmppConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			xmppService = IXMPPService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d(TAG, "onServiceDisconnected");
			xmppService = null;
		}
	};

	/**
	 * Keeps the callback interface that onPostExecute registers with each new XMPP connection.
	 */
	private ServiceConnection xmppCallbackConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			xmppCallback = IXMPPCallback.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d(TAG, "onServiceDisconnected");
			xmppCallback = null;
		}
	};

	public static final int TIME_SLEEP = 1000;
	/**
	 * Used two ways: as 120 one-second auth polls (about two minutes), and divided by 8 as 15
	 * one-second zero-touch polls.
	 */
	public static final int TIME_AUTHTIMEOUT = 120;
	private static final boolean DEVELOPER_MODE = true;
	private static final String KILL_LOGO = "android.intent.setuplogo.kill";
	/**
	 * Message codes for the main-thread handler. Every value is distinct, so each switch case
	 * matches exactly one code.
	 */
	private static final int LOAD_URL = 0;
	public static final int HIDE_MASK = 3; 
	public static final int SHOW_MASK = 4; 
	private static final String packageName = "com.huawei.iptv.stb";
	public ISyncToScreen syncService;
	public IXMPPService xmppService;
	public IXMPPCallback xmppCallback;
	
	public static final int HIDE_AUTH_IMG = 22; 
	public static final int GET_IPTV_ACCOUNT = 23;
	/**
	 * Startup progress steps shown by the advertise view: 10 for link, 50 for network, 80 for
	 * zero-touch and 85 for auth. The ERR variants mark the step that failed.
	 */
	public static final int SHOW_ADVERTISE_10 = 24;
	public static final int SHOW_ADVERTISE_50 = 25;
	public static final int SHOW_ADVERTISE_80 = 26;
	public static final int SHOW_ADVERTISE_85 = 27;
	public static final int SHOW_ADVERTISE_ERR_10 = 28;
	public static final int SHOW_ADVERTISE_ERR_50 = 29;
	public static final int SHOW_ADVERTISE_ERR_80 = 30;
	public static final int SHOW_ADVERTISE_ERR_85 = 31;
	public static final int HIDE_ADVERTISE = 32;
	public static final int DESTROY = 33;
	public static final int SHOW_NETWARNING = 34;
	public static final int HIDE_NETWARNING = 35;
	public static final int REQUEST_XMPP_PARAM = 36;

	/**
	 * Also the mask watchdog limit: showMask hides the mask after 30 checks of TIME_SLEEP (1000
	 * ms).
	 */
	public static final int TIMEOUT_NETWORK = 30000;
	public static final int TIMEOUT_SCREEN_ON = 10000;
	public static final int EXTRA_TIME = 5000;
	public static final int TIMEOUT_LOOP_TIME = 2000;
	public static final int TIMEOUT_PERIOD = 30000;

	/**
	 * Codes posted to the handler to announce resource-usage warnings. Each one maps to a string
	 * resource shown both as a notification and as a toast.
	 */
	private static final int CLEANR_MESSAGE = 20;
	private static final int NETWORK_USAGE_RATE = 13;
	private static final int CPU_USAGE_RATE = 14;
	private static final int MEM_USAGE_RATE = 15;
	private static final int NET_CPU_USAGE_RATE = 16;
	private static final int NET_MEM_USAGE_RATE = 17;
	private static final int CPU_MEM_USAGE_RATE = 18;
	private static final int NET_CPU_MEM_USAGE_RATE = 19;
	
	private static final String NET_FAIL_URL = "file:///system/iptv/HWB/page/errorpage/connectFailPage.html";
	
	private static final String NET_CONNECT_FAIL = "file:///system/iptv/HWB/page/errorpage/errorPage_678.html";
	private static final String PPPOE_FAIL_AUTHEN = "file:///system/iptv/HWB/page/errorpage/errorPage_691.html";
	private static final String SXQ_NET_FAIL_URL = "file:///system/iptv/HWB/page/errorpage/errorPage_1901.html";
	
	private static final String ERROR_PAGE_URL = "system/iptv/setting/hd_cn/errorpage.html";
    /**
     * Handle of the current XMPP connection. It is replaced on each successful XMPP parameter
     * request, after the previous connection is deinitialized.
     */
    private String xmppHandler = null;
	public String mIptvAccount = null;
	private static final String IPTV_EXIT = "com.huawei.iptv.stb.exit";
	private static final String IPTV_LOGIN = "com.android.iptv.login";
	private static final String IPTV_LOGOUT = "com.android.iptv.logout";
	/**
	 * With a value of 1, the middleware start is retried once; the second failure shows the error
	 * page.
	 */
	private static final int MAX_RESTART_TIMES = 1;

	private static final int ETH_SUCCESS_TEXT = 6;
	
	NotificationManager mNotificationManager;
	
	private String keyEthInterface = "eth0";
	private INetworkManagementService mNwService;
    /**
     * Created while the activity is built, so it runs on the main thread. Background threads route
     * every view change through it.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
		Log.i(TAG, "handleMessage, msg.what is " + msg.what);
		switch (msg.what) {
		case LOAD_URL:
			String openurl = msg.getData().getString("url");
			if (null != openurl) {
				Log.i(TAG, "bbbbb");
                // Reaches the web view through the static instance, so this case depends on
                // onCreate having set instance.
                instance.getIPTVEpg().Load(openurl);
			}
			break;
		case SHOW_MASK:
			Log.d(TAG,"Receive the message SHOW_MASK");
			showMask();
			break;
		case HIDE_MASK:
			Log.d(TAG,"Receive the message HIDE_MASK");
			hideMask();
			break;
		case CLEANR_MESSAGE:			
				// Clears every notification this app has posted, including the resource warning.
				mNotificationManager.cancelAll();
			break;			
		case NETWORK_USAGE_RATE:
			// Each usage case first clears the old warning, so only the newest resource
			// notification stays on screen.
			mNotificationManager.cancelAll();
			showNotification(getResources().getString(R.string.network_usage_rate));
			showResToast(NETWORK_USAGE_RATE);
			break;
		case CPU_USAGE_RATE:
			mNotificationManager.cancelAll();
			showNotification(getResources().getString(R.string.cpu_usage_rate));
			showResToast(CPU_USAGE_RATE);
			break;
		case MEM_USAGE_RATE:
			mNotificationManager.cancelAll();
			showNotification(getResources().getString(R.string.mem_usage_rate));
			showResToast(MEM_USAGE_RATE);
			break;
		case NET_CPU_USAGE_RATE:
			mNotificationManager.cancelAll();
			showNotification(getResources().getString(R.string.network_cpu_usage_rate));
			showResToast(NET_CPU_USAGE_RATE);
			break;
			
		case NET_MEM_USAGE_RATE:
			mNotificationManager.cancelAll();
			showNotification(getResources().getString(R.string.network_mem_usage_rate));
			showResToast(NET_MEM_USAGE_RATE);
			break;
		case CPU_MEM_USAGE_RATE:
			mNotificationManager.cancelAll();
			showNotification(getResources().getString(R.string.cpu_mem_usage_rate));
			showResToast(CPU_MEM_USAGE_RATE);
			break;
		case NET_CPU_MEM_USAGE_RATE:
			mNotificationManager.cancelAll();
			showNotification(getResources().getString(R.string.net_cpu_mem_usage_rate));
			showResToast(NET_CPU_MEM_USAGE_RATE);
			break;

		case HIDE_AUTH_IMG:
			hideAuthenticationImg();
			break;
			
		case GET_IPTV_ACCOUNT:
			getIptvAccount();
			break;
			
		case SHOW_ADVERTISE_10:
			mAdvertiseImageView.showAdvertiseView10();
			break;
			
		case SHOW_ADVERTISE_50:
			mAdvertiseImageView.showAdvertiseView50();	
			break;

		case SHOW_ADVERTISE_80:
			mAdvertiseImageView.showAdvertiseView80();
			break;
		case SHOW_ADVERTISE_85:
			mAdvertiseImageView.showAdvertiseView85();
			break;
		case SHOW_ADVERTISE_ERR_10:
			mAdvertiseImageView.showAdvertiseViewError10();	
			break;
		case SHOW_ADVERTISE_ERR_50:
			mAdvertiseImageView.showAdvertiseViewError50();
			break;
		case SHOW_ADVERTISE_ERR_80:
			mAdvertiseImageView.showAdvertiseViewError80();	
			break;
		case SHOW_ADVERTISE_ERR_85:
			mAdvertiseImageView.showAdvertiseViewError85();
			break;
		case HIDE_ADVERTISE:
			mAdvertiseImageView.removeAdvertiseView();
			break;
		case DESTROY:
			finish();
			break;
		case SHOW_NETWARNING:
			mNetWarningView.createNetWarningView();
			break;
		case HIDE_NETWARNING:
			mNetWarningView.removeNetWarningView();
			break;
			
		case REQUEST_XMPP_PARAM:
			Log.d(TAG, "REQUEST XMPP CONNECTION");
			String reqUrl = msg.getData().getString("url");
			Log.d(TAG, "request url: " + reqUrl);
			RequestXMPPAsyncTask task;
		    // A new task is built per message because an AsyncTask can run only once. The URL
		    // travels in the message's data bundle under "url".
		    task = new RequestXMPPAsyncTask(reqUrl);
		    task.execute();
			break;

		default:
			break;
		}
	}
    };

    /**
     * Fetches XMPP login parameters off the main thread, then opens and registers the XMPP
     * connection on the main thread in onPostExecute.
     */
    public class RequestXMPPAsyncTask extends AsyncTask<String, String, String> {
        private String url = null;

        public RequestXMPPAsyncTask(String url) {
        	this.url = url;
        }

		@Override
		protected String doInBackground(String... params) {
            // The IPTV account ID from the config provider is sent URL-encoded. If UTF-8 is
            // unsupported, an empty ID is sent instead.
            String serviceId = StbConfig.getValue(
        			getContentResolver(), "Iptv.AccountID");
            try {
                String strTmp=null;
				// URLEncoder form encoding, so an account such as "a b" becomes "a+b".
				strTmp = URLEncoder.encode(serviceId, "utf-8");
                serviceId=strTmp;
                Log.d(TAG, "encode itvaccount = " + serviceId);
            } catch (UnsupportedEncodingException e) {
                serviceId = "";
                Log.e(TAG, "encode is not support :", e);
            }
            // The device ID is the ro.mac property lowercased with colons removed, so
            // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
            String deviceLogicSn = SystemProperties.get("ro.mac").toLowerCase().replace(":", "");
			try {
			    return IPTVHttpUtil.getInstance().getXMPPParams(url, serviceId, deviceLogicSn);
			} catch (SocketTimeoutException e) {
			    // A timeout becomes a one-field string, so onPostExecute sees fewer than five
			    // fields and only logs.
			    return "exception=SocketTimeoutException";
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Expects semicolon-separated fields in the order user id, server, user name, key,
			// domain. Fields past the fifth are ignored.
			String[] paramArray = result.split(";");
			if (paramArray.length >= 5) {
			    String userId   = paramArray[0];
			    String server   = paramArray[1];
			    String userName = paramArray[2];
			    String userKey  = paramArray[3];
			    String domain   = paramArray[4];
				try {
					Log.d(TAG, "init XMPP connection");
					// Returns without retrying when the service has not bound yet; a later
					// REQUEST_XMPP_PARAM message must run again.
					if (xmppService == null) {
						Log.d(TAG, "XMPP service is not connected yet");
						return;
					}
					// The old connection is closed first, so at most one connection handle is kept
					// here.
					if (xmppHandler != null) {
						Log.d(TAG, "close old XMPP connection");
						xmppService.deInitialXMPPConnection(xmppHandler);
						xmppHandler = null;
					}
					// The handle is stored both here and on the web view; the onDestroy and
					// suspend teardowns read it back from the web view.
					xmppHandler = mIPTVEpg.xmppHandler = xmppService.initialXMPPConnection(packageName, userName, server, userKey, domain);
					xmppService.registerXMPPCallback(xmppHandler, xmppCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				Log.d(TAG, "XMPP request is not response correct data!");
		    }
		}	
    }

	/**
	 * Runs on the main thread through GET_IPTV_ACCOUNT. It reads the Iptv.AccountID row from the
	 * web view's summary URI into mIptvAccount. Errors are logged and leave the old value.
	 */
	private void getIptvAccount() {
		Log.e(TAG, "getIptvAccount enter");
		Cursor c = null;
		try {
			c = getContentResolver().query(mIPTVEpg.uriSummary, null, "name=?", new String[]{"Iptv.AccountID"}, null);
			if (null != c) {
					c.moveToNext();
					String name = c.getString(c.getColumnIndex("value"));
					Log.d(TAG,"AccountID is " + name);
					c.close();
					mIptvAccount = name;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "getIptvAccount error");
		}
		finally {
			if (null != c) c.close();
		}
	}

	private void hideAuthenticationImg() {
		Log.d(TAG, "hide authen picture");
		if (mAuthenticationImageView != null) {
			mAuthenticationImageView.removeAuthenticationView();
		}
	}
	/**
	 * Called once per activity creation from onSurfaceCreated. It writes authStatus=InAuth, queues
	 * the account lookup for the handler, then sets zero-touch mode from the config.
	 */
	private void initDataBase() {
		Log.d(TAG, "initDataBase enter ");
		ContentValues values = new ContentValues();
		ContentResolver resolver = instance.getContentResolver();
		Uri  resource = StbConfig.getTableUri("authStatus");
		values.put("name", "authStatus");
		values.put("value", "InAuth");
		resolver.insert(resource, values);
		// Posted rather than called, so the account query runs on a later main-thread turn after
		// this method returns.
		handler.sendEmptyMessage(GET_IPTV_ACCOUNT);

		checkZeroModel();
		Log.d(TAG, "initDataBase out ");
	}

	/**
	 * Escapes a value for the quoted fields of the command built for com.tv.GO_TO_CONTENT, so a
	 * quote or backslash cannot end the field early. For example, a"b becomes a\"b. A null value
	 * becomes the text null.
	 */
	private static String escapeCommandValue(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Checks whether the top activity of the most recent running task belongs to a package whose
	 * lowercased name contains the prefix tested below.
	 */
	private boolean isKuyunOnTop() {
		boolean onTop = false;
		String packageName = null;


		String packageInfo = null;

		List<ActivityManager.RunningTaskInfo> taskInfo;

		ActivityManager am = (ActivityManager)getSystemService("activity");

		taskInfo = am.getRunningTasks(1);

		ComponentName cn = ((ActivityManager.RunningTaskInfo)taskInfo.get(0)).topActivity;

		packageInfo = cn.getPackageName();

		Log.i(TAG, "package "+packageInfo + "ontop");

		packageName = packageInfo;

		if(packageName != null) {
			onTop = packageName.toLowerCase().indexOf("com.kuyun") != -1;
		}

		return onTop;
	}

	/**
	 * Posts a notification under fixed id 2 that reopens this activity in a new or reset task when
	 * tapped.
	 */
	private void showNotification(String msgString) {
		Notification notification = new Notification();
		notification.icon = R.drawable.iptv;
		notification.when = System.currentTimeMillis();
		Intent intent = new Intent();
		intent.setClassName("com.huawei.iptv.stb", "com.huawei.iptv.stb.IPTVAPPActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, msgString, "", contentIntent);
		// The fixed id means a new warning replaces any earlier one with the same id.
		mNotificationManager.notify(2, notification);
	}
	/**
	 * Shows the long toast matching a usage code; any other code is only logged.
	 */
	private void showResToast(int id) {
		Log.d(TAG,"entrance of showResToast");
		
			switch(id) {
			case NETWORK_USAGE_RATE:
				Log.d(TAG,"lower network res");
				Toast.makeText(
						this, 
						getResources().getString(R.string.network_usage_rate), 
						Toast.LENGTH_LONG).show();
				break;
			case CPU_USAGE_RATE:
				    	Log.d(TAG,"lower cpu res");
					Toast.makeText(
							this, 
							getResources().getString(R.string.cpu_usage_rate), 
							Toast.LENGTH_LONG).show();
					break;
			case MEM_USAGE_RATE:
					Log.d(TAG,"lower mem res");
					Toast.makeText(
							this, 
							getResources().getString(R.string.mem_usage_rate), 
							Toast.LENGTH_LONG).show();
					break;
			case NET_CPU_USAGE_RATE:
					Log.d(TAG,"lower net and cpu res");
					Toast.makeText(
							this, 
							getResources().getString(R.string.network_cpu_usage_rate), 
							Toast.LENGTH_LONG).show();
					break;
			case NET_MEM_USAGE_RATE:
					Log.d(TAG,"lower net and mem res");
					Toast.makeText(
							this, 
							getResources().getString(R.string.network_mem_usage_rate), 
							Toast.LENGTH_LONG).show();
					break;
			case CPU_MEM_USAGE_RATE:
					Log.d(TAG,"lower cpu and mem res");
					Toast.makeText(
							this, 
							getResources().getString(R.string.cpu_mem_usage_rate), 
							Toast.LENGTH_LONG).show();
					break;
			case NET_CPU_MEM_USAGE_RATE:
					Log.d(TAG,"lower net, cpu and mem res");
					Toast.makeText(
							this, 
							getResources().getString(R.string.net_cpu_mem_usage_rate), 
							Toast.LENGTH_LONG).show();
					break;
				default:
					Log.d(TAG,"meaningless id");
					break;
				
			}
		
	}	

	/**
	 * Creates and acquires the lock only when none is held, so repeated calls keep a single lock
	 * until releaseWakeLock.
	 */
	public void acquireWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			this.mWakeLock = pm.newWakeLock(4096,
					TAG);
			if (this.mWakeLock != null) {
				this.mWakeLock.acquire();

				Log.d(TAG,"Acquire the wake lock success.................................");
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		Log.i(TAG, "dispatchKeyEvent: " + event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Suspend path. It holds a wake lock, stops IPTV and announces logout right away, then cleans
	 * up on a worker thread and finally finishes the activity through DESTROY.
	 */
	public void enterSuspendOff() {
		if (null != instance) {
			Log.d(TAG, "Before acquire wakelock");
			acquireWakeLock();
			
			STBSystemProperties.setIptvNotPlaying();
			
			if(AreaSpecialProperties.isSupportKuyun())
			{
				if (this.kuyunIntent != null) {
					stopService(this.kuyunIntent);
					this.kuyunIntent = null;
					
				}
			}
			
			// Sent to all users so every listener sees the logout before the middleware exits.
			sendBroadcastAsUser(new Intent(IPTV_LOGOUT), UserHandle.ALL);

			// The broadcast receiver loses its activity reference before exitIPTV runs.
			IPTVBroadcastReceiver.setIptvInstance(null);
			mIPTVManager.exitIPTV();
			// The rest runs off the main thread because it starts with a 2.5 s sleep.
			new Thread(new Runnable() {
				public void run() {

					try {

						Thread.sleep(2500L);
					} catch (InterruptedException e) {

						Log.e(TAG, "sleep timeout:" + e);
					}

					// Volume is restored only after the sleep, once the middleware has had time to
					// exit.
					IPTVAPPActivity.this.restoreSystemVolume();

					Log.i(TAG, "onDestroy suicide right now 1");

					IPTVAPPActivity.this.unregisterReceiver(mScreenBroadcastReceiver);
					
					if(AreaSpecialProperties.isSupportHomeListener()) {
						IPTVAPPActivity.this.mHomeListener.stopWatch();
					}
					if(xmppService != null) {
						try {
							Log.d(TAG, "getXMPPHandler");
							if(mIPTVEpg.getXMPPHandler() != null) {
								xmppService.deInitialXMPPConnection(mIPTVEpg.getXMPPHandler());
							}
						} catch (RemoteException e) {
							Log.d(TAG, "do bind exception");
						}
					}
					
					if(mJNI != null) {
						mJNI.recycle();
					}
					
					Log.d(TAG, "Release the wakelock");
					IPTVAPPActivity.this.releaseWakeLock();
					
					Log.d(TAG,"End release wake lock");

					// Must be set before DESTROY is posted, so onDestroy sees it and does not
					// unregister the receiver a second time.
					mDoRealsuspendoff = true;
					Message msg = new Message();
					msg.what = IPTVAPPActivity.DESTROY;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	public IPTVWebView getIPTVEpg()
	{
		return this.mIPTVEpg;
	}

	public IPTVManager getIPTVManager()
	{
		return mIPTVManager;
	}

	public IPTVVideoView getIPTVVideoView()
	{
		return mIPTVVideoView;
	}

	/**
	 * Reads the hardware address of eth0 through the network management service. Returns null when
	 * the service was not found in onCreate or the remote call fails.
	 */
	public String getMac() {
		String mwMac;		
		if (null != mNwService) {
			
		try {
			mwMac =  mNwService.getInterfaceConfig(keyEthInterface).getHardwareAddress().toString();	
		} catch (RemoteException e) {
			Log.i(TAG, "RemoteException  " + e);
			return null;
		}
			Log.d(TAG,"mac is " + mwMac);
			return mwMac;
		}else {
			Log.d(TAG,"Get mac failed");
			return null;
		}
	}
	
	/**
	 * Clearing isMask also stops the showMask watchdog thread on its next check.
	 */
	public void hideMask() {	
		Log.d(TAG,"call removeMaskImageView");
		mMaskImageView.removeMaskImageView();
		isMask = false;
	}

	/**
	 * Runs on eventThread. It initializes the browser at 1280x720, publishes the result in
	 * browserInitSignal and wakes the network thread, then stays in the web view's Wait call on
	 * success.
	 */
	public void hwbBrowserSetup() {
		int retValue;
		Log.d(TAG,"call Init mWebView");		
		mIPTVEpg.SetWebView(mIPTVEpg);
		// a waiting thread holds the value seen before Init as its monitor, so notify that object
		Integer initLock = browserInitSignal;
		synchronized(initLock) {			
			retValue = mIPTVEpg.Init(0, 0, 1280, 720);
			
			// Records failure as -1 and success as 1, so a waiter can tell both apart from the
			// initial 0.
			browserInitSignal = (retValue != 0 ? -1 : 1);
			try {
				initLock.notify();
			} catch (Exception e) {
			}
			if (0 != retValue) {
				Log.e("ZTEST","init failed");
				return;
			}

		}		
		// Reached only when Init returned 0; a failed init returns inside the synchronized block.
		this.mIPTVEpg.Wait();		
		Log.d(TAG,"HWBBrowserSetup out");
	}

	/**
	 * Sets up the web view's appearance and focus, then hands off to its own setup.
	 */
	public void initIPTVWebView() {
		Log.i(TAG, "Enter initIPTVWebView");
		mIPTVEpg.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
		mIPTVEpg.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mIPTVEpg.setVerticalScrollBarEnabled(false);
		mIPTVEpg.setHorizontalScrollBarEnabled(false);
		mIPTVEpg.setBackgroundColor(0);

		mIPTVEpg.requestFocus();
		mIPTVEpg.IPTVWebViewSetup();
		Log.i(TAG, "Exit initIPTVWebView");
	}

	public boolean isForeGround() 
	{
		return isForeGround;					
	}

	/**
	 * Builds the views, services, receivers and the browser thread. The network check starts
	 * later, in onSurfaceCreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "Enter onCreate(V2011.09.19)----------------------------------"+SystemClock.elapsedRealtime());
		startTime = new Date().getTime();
		IPTVMultiScreenService.setIptvInstance(this);

		IPTVWebView.setIptvInstance(this);

		// Main-thread disk or network access is logged, and a dialog is shown.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads()
		.detectDiskWrites()
		.detectNetwork()
		.penaltyLog()
		.penaltyDropBox()
		.penaltyDialog()
		.build());
		// A leaked SQLite or closable object is logged and then kills the process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects()
		.detectLeakedClosableObjects()
		.penaltyLog()
		.penaltyDropBox()
		.penaltyDeath()
		.build());
		super.onCreate(savedInstanceState);
		if(!STBSystemProperties.isPlaying())
		{
			STBSystemProperties.setIptvPlaying();
			Log.d(TAG, "=======setProperty========"+STBSystemProperties.isPlaying());
		}

		setContentView(R.layout.main_iptv);		
		mContext = getApplicationContext();
		mIPTVEpg = new IPTVWebView(this);	
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);

		mIPTVManager = IPTVManager.getInstance();
		mIPTVKeyCode=IPTVKeyCode.getInstance();
	    mAreaProperty = AreaSpecialProperties.getInstance();
	    
		subTitleSurface = (SurfaceView) findViewById(R.id.subtitle);
		mIPTVVideoView = (IPTVVideoView) findViewById(R.id.iptv_video_view);
		
		mErrHandler = new ErrorHandler(this);
		
		// Without the video view, the error handler reports failure 1 and the activity finishes
		// before instance is set.
		if ((null == mIPTVVideoView)) {
			Log.e(TAG,"can't find iptv_video_view or iptv_web_view ");
			if(null != mErrHandler){
					       mErrHandler.showFailed(1);
			}
			finish();
			return;
		}
		instance = this;
		mJNI = new JNIUtils(instance,3);
		
		mIPTVVideoView.registerSurfaceEventListener(this);
		mIPTVEpg.setWebViewHandler(handler);
		mIPTVVideoView.createVideoViewHandler(getMainLooper());
		mIPTVVideoView.initTitleSurface(subTitleSurface);

		initIPTVWebView();

		mIPTVManager.setMidWareEventListener(this);
		mIPTVManager.setContext(this);
		
		// The net-state actions are added only where the area shows network failure pages, and the
		// content action only where the area supports it.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(IPTV_EXIT);
		mIntentFilter.addAction(KILL_LOGO);
		mIntentFilter.addAction("android.com.huawei.FAKE_RESUME_ON");
		if(AreaSpecialProperties.isSupportKuyun())
		{
			mIntentFilter.addAction("com.tv.GO_TO_CONTENT");
		}
		if(AreaSpecialProperties.isSupportShowNetFailMsg()) {
		    mIntentFilter.addAction("android.net.pppoe.PPPOE_STATE_CHANGE");
		    mIntentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGE");			
		}
		this.registerReceiver(this.mScreenBroadcastReceiver, mIntentFilter);
		sendBroadcastAsUser(new Intent(IPTV_LOGIN), UserHandle.ALL);

		// One intent object serves two bindings; its action is changed between the two bindService
		// calls.
		Intent xmppServiceIntent = new Intent();
		xmppServiceIntent.setAction("com.huawei.stb.xmpp.IXMPPService");
		bindService(xmppServiceIntent, xmppConnection, BIND_AUTO_CREATE);
		xmppServiceIntent.setAction("com.huawei.iptv.stb.action.XMPP");
		bindService(xmppServiceIntent, xmppCallbackConnection, BIND_AUTO_CREATE);
		bindService(new Intent("com.huawei.iptv.stb.dlna.ISyncToScreen"), conn, BIND_AUTO_CREATE);
		SyncToScreenService.setIptvInstance(this);
		if(AreaSpecialProperties.isSupportKuyun())
		{
			IptvStbService.setIptvInstance(this);
		}
		IPTVManager.setIptvInstance(this);
		IPTVKeyCode.setIptvInstance(this);
		IPTVBroadcastReceiver.setIptvInstance(this);

		Log.i(TAG, "on Create costs 1 :" + (new Date().getTime() - startTime) + "ms");
		IPTVBroadcastReceiver.exit(true);		
		mNotificationManager = (NotificationManager)getSystemService(
				Context.NOTIFICATION_SERVICE);
		mNwService =  INetworkManagementService.Stub.asInterface(
				ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE));
		isCreateEnter = true;
		
		if(AreaSpecialProperties.isSupportHomeListener()) {
			mHomeListener = new HomeListener(this);
			mHomeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {				
				@Override
				public void onHomePressed() {			
					Log.d(TAG, "Home key pressed");		
					mIPTVEpg.Load("about:blank");
				}	
				@Override
				public void onHomeLongPressed() {
					Log.d(TAG, "Long Home Key pressed");
					mIPTVEpg.Load("about:blank");
				}
			});
			mHomeListener.startWatch();
		}
		
		if(AreaSpecialProperties.isSupportMihua()) {
			startService(new Intent(this,MihuaService.class));
		}		

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.r);
		RelativeLayout.LayoutParams layoutParams = 
			new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.leftMargin = 30;
        layoutParams.topMargin = 30;

		// The window is made fully transparent.
		getWindow().getAttributes().alpha = 0f;
        mIPTVEpg.setVisibility(View.VISIBLE);
	
        // The web view gets id 1 and sits at the top-left of layout r with 30-pixel margins.
        mIPTVEpg.setId(1);
		mIPTVEpg.setLayoutParams(layoutParams);
		rl.setBackgroundColor(Color.BLUE);
		rl.addView(mIPTVEpg);	
		

	    // Browser setup runs on its own thread. The network thread in onSurfaceCreated blocks on
	    // browserInitSignal until it finishes.
	    sendable =	new Runnable(){
                public void run(){
                	hwbBrowserSetup();
                }
        };
          eventThread = new Thread(sendable);
    	  eventThread.start();

		mMaskImageView = new MaskImageView(this);	
		Log.i(TAG, "on Create costs 6 " + (new Date().getTime() - startTime) + "ms");
		
		if(AreaSpecialProperties.isSupportKuyun())
		{
			this.kuyunIntent = new Intent();
			this.kuyunIntent.setAction("com.huawei.iptv.stb.third_party.IIptvStbService");
			startService(this.kuyunIntent);
		}
		
		// The advertise view is created last, and the net warning view only after it.
		mAdvertiseImageView = new AdvertiseImageView(this);
		mAdvertiseImageView.createAdvertiseView();
		mNetWarningView = new NetWarningView(this);
	}

 
	/**
	 * Common end of both the normal exit and the suspend path. It always closes XMPP and the
	 * service started by kuyunIntent, broadcasts the restart action and kills the process.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "Enter onDestroy-----------------------------"+SystemClock.elapsedRealtime());
		// Skipped after enterSuspendOff, which has already done this work on its worker thread.
		if(!mDoRealsuspendoff)
		{
			this.unregisterReceiver(mScreenBroadcastReceiver);	
			if(AreaSpecialProperties.isSupportHomeListener()) {
				mHomeListener.stopWatch();
			}

			IPTVBroadcastReceiver.setIptvInstance(null);

			sendBroadcastAsUser(new Intent(IPTV_LOGOUT), UserHandle.ALL);
			STBSystemProperties.setIptvNotPlaying();
			
			mIPTVManager.exitIPTV();

			Log.i(TAG, "onDestroy suicide right now 1");
			if(mJNI != null) {
				mJNI.recycle();
			}
		}

		if(xmppService != null) {
			try {
				Log.d(TAG, "getXMPPHandler");
				if(mIPTVEpg.getXMPPHandler() != null) {
					xmppService.deInitialXMPPConnection(mIPTVEpg.getXMPPHandler());
				}
			} catch (RemoteException e) {
				Log.d(TAG, "do bind exception");
			}
		}
		if (AreaSpecialProperties.isSupportKuyun() && this.kuyunIntent != null) {
			stopService(this.kuyunIntent);
			this.kuyunIntent = null;
		}
		sendBroadcastAsUser(new Intent("com.huawei.iptv.stb.restart"),UserHandle.ALL);
		// Cleared before the process is killed.
		mDoRealsuspendoff = false;
		super.onDestroy();
		Log.i(TAG, "onDestroy suicide right now 2");
		// The process is killed at the end of every onDestroy call, so no later code in this
		// process runs.
		android.os.Process.killProcess(android.os.Process.myPid());
		Log.i(TAG, "onDestroy suicide success--------------");
	}
	
	/**
	 * Time of the last MENU press that showed the exit toast.
	 */
	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU){
			// Two MENU presses within 2000 ms finish the activity. A first press, or one after a
			// longer gap, shows a short toast and restarts the window. For example, presses at t=0
			// and t=1500 ms exit; presses at t=0 and t=2500 ms only show the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000){
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				this.finish();}
			return true;
		}

		// IPTVKeyCode returns a status or a key code. For any other value, super.onKeyDown
		// receives that returned code in place of the original.
		int keyResult = mIPTVKeyCode.onKeyDown(keyCode, event);
		if( keyResult == IPTVKeyCode.KEY_CONSUMED ) {
			return true;
		}
		if( keyResult == IPTVKeyCode.KEY_NOT_HANDLED ) {
			return false;
		}
		return super.onKeyDown(keyResult, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int keyResult = mIPTVKeyCode.onKeyUp(keyCode, event);
		if( keyResult == IPTVKeyCode.KEY_CONSUMED ) {
			return true;
		}
		if( keyResult == IPTVKeyCode.KEY_NOT_HANDLED ) {
			return false;
		}
		// Unlike onKeyDown, key up passes the original keyCode to super.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * On middleware creation, a background thread reinstalls the plugin package if its APK exists,
	 * then starts the plugin service.
	 */
	@Override
	public void onMidWareCreated() {
		Log.i(TAG, "onMidWareCreated-----------------------------------");
		new Thread() {
			private String kvmApkPath = "/system/app/KvmPlugin.apk";

			public void run() {
				try {
					File file = new File(kvmApkPath);
					if(!file.exists()) {
						Log.e(TAG, kvmApkPath + " is not exist");
						return;
					}
					Log.i(TAG, "uninstall KvmPlugin.apk");
					// The package is uninstalled and reinstalled from the system APK; each command
					// finishes before the next starts.
					runCommand("pm uninstall -r com.android.kvmplugin");

					Log.i(TAG, "install KvmPlugin.apk");
					runCommand("pm install -r " + kvmApkPath) ;

					Log.i(TAG, "start KvmPlugin Service ...");
					// The service start waits one second after the install.
					Thread.sleep(1000);
					startService(new Intent("android.webkit.PLUGIN"));
				} 
				catch (RuntimeException e) {
							
					e.printStackTrace();

				}
								
				catch (Throwable e) {				
					e.printStackTrace();				
				}

			}

			// Runs a shell command and waits for it to end. Its streams are closed first and never
			// read, and any error is only printed.
			private void runCommand(String command) {
				try {
					Process process = Runtime.getRuntime().exec(command);
					process.getErrorStream().close();
					process.getOutputStream().close();
					process.getInputStream().close();
					process.waitFor();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}



	/**
	 * Retries the middleware start while restartTimes is below MAX_RESTART_TIMES. With the limit
	 * at 1, the first failure retries and the second loads the error page.
	 */
	@Override
	public void onMidWareCreatedFailed() {
		Log.i(TAG, "onMidWareCreatedFailed()");
		if (restartTimes < MAX_RESTART_TIMES) {
			restartTimes++;
			if (null != mIPTVManager) {
			mIPTVManager.setVideoView(mIPTVVideoView);
			mIPTVManager.sendEmptyMessage(IPTVManager.MGR_MSG_STARTIPTV);
		} } else {
			Log.e(TAG, "onMidWareCreatedFailed() now exit application");
			if (null != mIPTVEpg) {
			mIPTVEpg.Load(ERROR_PAGE_URL);
			}
		}
	}

	/**
	 * Sends a key through rckey_input, then pauses the middleware 500 ms later on a background
	 * thread so the main thread does not sleep.
	 */
	@Override
	public void onPause() {
		Log.i(TAG, "onPause | Enter");

		super.onPause();
		isForeGround = false;
		new Thread() {
			public void run() {
				mIPTVManager.rckey_input(0, 0, 272, 0);
				Log.d(TAG, "onPause | delay 500ms, then TMW pasue");
				try {
					sleep(500);
				} 
				catch (Exception e) 
				{
					Log.e(TAG, "onPause | Sleep exception");
				}
				Log.d(TAG, "onPause | TMW pause");
				mIPTVManager.pauseIPTV();
			}
		}.start();

		Log.i(TAG, "onPause | Enter");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * The reverse order of onPause: the middleware resumes first, and the key input follows 500 ms
	 * later.
	 */
	@Override
	public void onResume() {
		Log.d(TAG,"onResume | Enter");
		super.onResume();
		this.isForeGround = true;

		if (mVideoCallPause == 1) {
			mVideoCallPause = 0;
		}
		new Thread() {
			public void run() {
				Log.d(TAG, "onResume | TMW resume");
				mIPTVManager.resumeIPTV();
				Log.d(TAG, "onResume | delay 500ms, then go HomePage");
				try 
				{
					sleep(500);
				}
				catch (Exception e) 
				{
					Log.e(TAG, "onResume | Sleep exception");
				}
				mIPTVManager.rckey_input(0, 0, 272, 0);

			}

		}.start();

		mIPTVEpg.Resume();

		Log.d(TAG, "onResume | Exit");
	}
	/**
	 * The network-check thread. onStop drops this reference and sets needStopThread.
	 */
	private Thread th = null;
	
	/**
	 * Clears needStopThread; the network thread is created in onSurfaceCreated, not here.
	 */
	@Override
	public void onStart() {	
		Log.d(TAG, "Enter onStart");
		needStopThread = false;
		super.onStart();
		if (mErrHandler == null) {
			Log.i(TAG, "mErrHandler = new ErrorHandler(this)");
			mErrHandler = new ErrorHandler(this);
		}
	}
	
	@Override
	public void onStop() {
		Log.d(TAG, "onStop | Enter");

		super.onStop();		
	
		mIPTVEpg.Pause();	
		
		// The thread is stopped only while auth is unfinished, no timeout has occurred and a
		// thread exists.
		if (!mIPTVEpg.bNeedCheckDb && mIPTVManager.getAuthFlag() != 1 &&
				!isTimeout && th != null) {
			needStopThread = true;
			th = null;
		}
		// Volume is restored on every stop, whatever the thread state.
		restoreSystemVolume();
		
		Log.d(TAG, "onStop | Exit");
	}

	/**
	 * Gives the video view to the manager, runs initDataBase once per creation, then starts the
	 * network and auth progress thread when the checks below allow it.
	 */
	@Override
	public void onSurfaceCreated() {
		Log.i(TAG, "onSurfaceCreated()---------------------------"+SystemClock.elapsedRealtime());	
		Log.i(TAG, "on SurfaceCreated costs :" + (new Date().getTime() - startTime) + "ms");
		mIPTVManager.setVideoView(mIPTVVideoView);
		if(isCreateEnter)
		{
			initDataBase();
			isCreateEnter = false;
		}
		Log.d(TAG,"mIPTVManager.iIPTVState is "+mIPTVManager.iIPTVState);
		// With the middleware already up, the thread starts only in EPG mode with a web view that
		// needs no DB check.
		if (mIPTVManager.iIPTVState >= 1) {	
			Log.d(TAG,"hmw is ready");
			if(getIPTVEpg() == null || getIPTVEpg().bNeedCheckDb || STBSystemProperties.isEPGModel() == false) 
			{
				return;
			}
			Log.d(TAG,"kmr onSurfaceCreated() EPGModel  bNeedCheckDb is false--" );		
		}
		// Thread state lives in its own fields, so a new thread starts with checkTime 0 and the
		// mask not yet hidden.
		th = new Thread() {
			ConnectivityManager connectivityManager = null;
			private int checkTime = 0;
			NetworkInfo infoEth = null;
			NetworkInfo infoPPoe = null;
			boolean hadHideMask = false;

			public void run() {
				Log.d(TAG, "check the network");

				connectivityManager = (ConnectivityManager) IPTVAPPActivity.this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);						
				try {
					Thread.sleep(TIMEOUT_LOOP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Each outer pass waits for the link, then the network, then zero-touch and the
				// browser, then authentication.
				while (!needStopThread) {
					boolean netSuccess = false;
					
					// A link status of "false" repeats the ERR_10 step every 500 ms.
					// sendMessageToHandler drops the repeats after the first.
					if ("false".equals(STBSystemProperties.getLinkStatus())) {
						sendMessageToHandler(SHOW_ADVERTISE_ERR_10);
						try 
						{
							Thread.sleep(TIME_SLEEP/2);
						} 
						catch (Exception e)
						{
							Log.d(TAG, "sleep exception");
						}
						continue;
					}
					
					sendMessageToHandler(SHOW_ADVERTISE_10);
					
					try 
					{
						Thread.sleep(TIME_SLEEP/2);
					} 
					catch (Exception e)
					{
						Log.d(TAG, "sleep exception");
					}
					// Polls the ethernet type and a second network type until either one reports
					// connected, recording the success state for each.
					while (true) {
						if (needStopThread) {
							return;
						}
						netSuccess = false;
						infoEth = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
						infoPPoe = connectivityManager.getNetworkInfo(15);

						if(infoEth != null && infoEth.isConnected()) {
							Log.d(TAG,"TYPE_ETHERNET net work connect success!");
							netSuccess = true;
							mEthernetState=EthernetStateEnum.ETHERNET_S_SUCCESS;
						}

						if(infoPPoe != null && infoPPoe.isConnected()) {
							Log.d(TAG,"TYPE_PPPOE net work connect success!");
							netSuccess = true;
							mPppState=PppStateEnum.PPP_S_SUCCESS;
						}						
						
						// The 50 error step shows only when the broadcast receiver reports that
						// getting an IP failed.
						if (!netSuccess) {
							if(IPTVBroadcastReceiver.isGetIPFailed()) {
								sendMessageToHandler(SHOW_ADVERTISE_ERR_50);
								try {
									Thread.sleep(TIME_SLEEP);
								} catch (Exception e) {
									Log.d(TAG, "sleep exception");
							 	}
							}
						}else  break;	
					}
					Log.d(TAG,"net work connect success!");
					sendMessageToHandler(SHOW_ADVERTISE_50);
					try 
					{
						Thread.sleep(TIME_SLEEP/2);
					} 
					catch (Exception e)
					{
						Log.d(TAG, "sleep exception");
					}
					if (isZeroModel) {
						int i = 0;
						while (true) {
							// Polls 15 times (120/8), about 15 s, for zero-touch to finish.
							if (i >= TIME_AUTHTIMEOUT/8) {
								break;
							}
							if(checkZeroTouchFinished()) {
								sendMessageToHandler(SHOW_ADVERTISE_80);
								break;
							}
							try 
							{
								Thread.sleep(TIME_SLEEP);
							} 
							catch (Exception e)
							{
								Log.d(TAG, "sleep exception");
							}
							i++;
						}
						// A zero-touch timeout shows ERR_80 and leaves the outer loop, which ends
						// the thread.
						if (i>=TIME_AUTHTIMEOUT/8) {
							sendMessageToHandler(SHOW_ADVERTISE_ERR_80);
							break;
						}
					} else {
						sendMessageToHandler(SHOW_ADVERTISE_80);
					}
					
					try 
					{
						Thread.sleep(TIME_SLEEP/2);
					} 
					catch (Exception e)
					{
						Log.d(TAG, "sleep exception");
					}
					sendMessageToHandler(SHOW_ADVERTISE_85);
					// Waits only if the browser has not finished Init; a result already published
					// skips the wait.
					synchronized(browserInitSignal) {
						if (browserInitSignal.intValue() == 0) {
							try {
								browserInitSignal.wait();
							} catch (Exception e) {
								Log.d(TAG, "wait exception");
							}
						}
						// A browser Init failure ends the thread before the middleware is started.
						if (browserInitSignal.intValue() != 1) {
							Log.d(TAG, "browser init failed, cant start iptv");
							return; 
						}
					}
							
					// The middleware start is requested only after a successful browser init.
					mIPTVManager.sendEmptyMessage(IPTVManager.MGR_MSG_STARTIPTV);	
					int authWaitTime = 0;
					while (true) {
						Log.d(TAG, "bNeedCheckDb:" + mIPTVEpg.bNeedCheckDb);
						// Success is an auth flag of 1 or a web view still needing a DB check.
						// Otherwise it keeps waiting until authFailed is set or more than 120
						// one-second polls pass.
						if (!mIPTVEpg.bNeedCheckDb && mIPTVManager.getAuthFlag() != 1) {
							Log.d(TAG, "authFailed:" + mIPTVEpg.authFailed + " autTime:" + authWaitTime);
							if (mIPTVEpg.authFailed || authWaitTime > TIME_AUTHTIMEOUT) {
								isTimeout = true;
								sendMessageToHandler(SHOW_ADVERTISE_ERR_85);
								return;
							}
						} else {
							// The 85 step shows for one second before the advertise view is
							// removed. It is skipped if 85 was the last code sent.
							sendMessageToHandler(SHOW_ADVERTISE_85);
							try 
							{
								Thread.sleep(TIME_SLEEP);
							} 
							catch (Exception e)
							{
								Log.d(TAG, "sleep exception");
							}

							sendMessageToHandler(HIDE_ADVERTISE);
							return;
						}
						try 
						{
							Thread.sleep(TIME_SLEEP);
						} 
						catch (Exception e)
						{
							Log.d(TAG, "sleep exception");
						}
						authWaitTime++;						
					}//while (true)
				}//while (true)
			}
		};
		th.start();
	}

	/**
	 * Stores the current player id and mode, then pauses playback. Returns 0 without pausing when
	 * no player is active.
	 */
	public int pause() {
		Log.i(TAG, "pause b");
		int result = 0;
		mPlayID=mIPTVVideoView.getCurPlayerID();
		if(mPlayID == -1) {
			Log.i(TAG, "mPlayID == -1,  need not to get playMode");
			return 0;
		}

		mPlaymode = mIPTVVideoView.getPlayMode();
		result = mIPTVVideoView.mpPause();
		Log.i(TAG, "pause b Ret : " + result);
		return result;
	}
	
	/**
	 * Releases and forgets the lock, so acquireWakeLock can take a new one later.
	 */
	public void releaseWakeLock() {
		if (this.mWakeLock != null) {
			this.mWakeLock.release();
			this.mWakeLock = null;
			Log.d(TAG,"Release the wake lock success........................................");
		}
	}

	/**
	 * Unmutes the web view and sets the system volume to the last audible music volume. A muted
	 * music stream stays muted afterwards.
	 */
	public void restoreSystemVolume() {
    	Log.i(TAG, "restoreSystemVolume ");
		int volume = mAudioManager.getLastAudibleStreamVolume(AudioManager.STREAM_MUSIC);
		Log.i(TAG, "getLastAudibleStreamVolume is " + volume);
		mIPTVEpg.mute(0);
		mIPTVEpg.setSystemVolume(volume);
		boolean mute = mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
		Log.i(TAG, "mute is " + mute);
		// When the stream is muted, it is briefly unmuted and adjusted with flags 0, then muted
		// again, so the system shows no volume UI.
		if (mute) {
			Log.i(TAG, "in mute");
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,!mute);

			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
			                 AudioManager.ADJUST_SAME,
			                 0);

			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
			                 AudioManager.ADJUST_SAME,
			                 0);
		}
	}

	/**
	 * Resumes the player only if pause stored an id. Before any pause, mPlayID is still -1 and
	 * this returns 0.
	 */
	public int resume() {
		Log.i(TAG, "resume b");
		int result = 0;
		if(mPlayID == -1) {
			Log.i(TAG, "mPlayID == -1, nothing to be play");
			return 0;
		}
		result = mIPTVVideoView.mpResume();
		Log.i(TAG, "resume b Ret : " + result);
		return result;
	}

	/**
	 * Posts a handler message unless it repeats the last code sent. For example, ERR_10, ERR_10,
	 * 10 posts only the first ERR_10 and then 10.
	 */
	public void sendMessageToHandler(int code) {
		Message msg ;
		if(currentMsg == code)
			return;
		msg = new Message();
		msg = handler.obtainMessage();
		msg.what = code;
		currentMsg = code;
		
		handler.sendMessage(msg);
	}

	/**
	 * Shows the mask and starts a watchdog that hides it after 30 s unless isMask is cleared
	 * first.
	 */
	public void showMask() {
		Log.d(TAG,"call createMaskImageView");
		mMaskImageView.createMaskImageView();
		isMask = true;
		maskCheckTime = 0;
		new Thread() {
			public void run() {
				while (true) {
					if (!isMask) {
						Log.d(TAG, "The mask had hiden or back ground");
						break;
					}

					try 
					{
						Thread.sleep(TIME_SLEEP);
					} 
					catch (Exception e)
					{
						Log.d(TAG, "sleep exception");
					}
					// The count grows by 1000 ms per check, so the 30000 ms limit is reached after
					// 30 checks.
					maskCheckTime = maskCheckTime + TIME_SLEEP;
					if (maskCheckTime >= TIMEOUT_NETWORK) {
    						Log.d(TAG, "Time out ,hid mask");
    						handler.sendEmptyMessage(HIDE_MASK);
                    				isMask = false;
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Brings this activity to the front from the application context, with a new or reset task.
	 * Nothing starts if onCreate has not set mContext.
	 */
	public void startIptvActivity() {
		Log.d(TAG, "Start iptv");
		Intent intent = new Intent();
		intent.setClassName(packageName,packageName+".IPTVAPPActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if(mContext != null) {
			Log.d(TAG,"Real start iptv");
			mContext.startActivity(intent);
		}

	}

	/**
	 * Handles the actions registered in onCreate. Checks run in order, so KILL_LOGO matches a
	 * branch that does nothing.
	 */
	private BroadcastReceiver mScreenBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			Log.i(TAG, "enter mScreenBroadcastReceiver action = " + action);
			if (action.equals("android.com.huawei.FAKE_RESUME_ON")) {
				Log.d(TAG, "fake screen on, start iptv first, and sleep");
				startIptvActivity();
				// Starts the activity, sends a key through the middleware, then shows the mask
				// only if isNetOn is set.
				mIPTVManager.rckey_input(0, 0, 256, 0);
				if (isNetOn) {
					Log.d(TAG,"The network is on");
					showMask();
				}
			} else if (action.equals(IPTV_EXIT)){
				Log.d(TAG,"will go to launcher");
				mIPTVEpg.exitIptvApp();
			} else if (intent.getAction().equals(KILL_LOGO)) {

			} 
			else if(action.equals("com.tv.GO_TO_CONTENT")) {
				if(AreaSpecialProperties.isSupportKuyun())
				{
					// Builds a goToContent command from three escaped intent extras and passes it
					// to the middleware through the web view.
					String x = "{Function:\"goToContent\",type:\""+ escapeCommandValue(intent.getStringExtra("type")) + "\",contentInfo:\"" + escapeCommandValue(intent.getStringExtra("contentInfo")) + "\",playPosition:\"" + escapeCommandValue(intent.getStringExtra("playPosition")) + "\"}";
					if(mIPTVEpg != null)
					{
						mIPTVEpg.native_iptv_call_hmw(x,null,0);
					}
				}
			}
			else if(AreaSpecialProperties.isSupportShowNetFailMsg()) {
				// The network pages load only in EPG mode, with a web view that needs no DB check.
				if(action.equals("android.net.pppoe.PPPOE_STATE_CHANGE") || action.equals("android.net.ethernet.ETHERNET_STATE_CHANGE")) {
					Log.d(TAG, "PPPOE_STATE_CHANGE or  ETHERNET_STATE_CHANGE enter");
					int pppoe_state = intent.getIntExtra("pppoe_state", -1);
					int dhcp_state = intent.getIntExtra("ethernet_state", -1);
					Log.d(TAG,"PppoeState:"+pppoe_state + ",DHCPState:"+dhcp_state);
					if(getIPTVEpg() == null || getIPTVEpg().bNeedCheckDb || STBSystemProperties.isEPGModel() == false) {
						return;
					} 
					
					// pppoe_state 2 loads the PPPOE_FAIL_AUTHEN page and turns off the mask
					// control.
					if(2 ==  pppoe_state ) {
							Log.d(TAG,"PPPOE fail to Authen to show 691 page");
							getIPTVEpg().Load(PPPOE_FAIL_AUTHEN);
							getIPTVEpg().controlMask("false");
					}
					
					// pppoe_state 1 or ethernet_state 1 loads the NET_CONNECT_FAIL page.
					if(1 == pppoe_state || 1==dhcp_state ) {
							Log.d(TAG,"PPPOE fail to dail or DHCP get IP overtime to show 678 page");
							getIPTVEpg().Load(NET_CONNECT_FAIL);
							getIPTVEpg().controlMask("false");
					}
					
					// For ethernet_state 9 or pppoe_state 7, the link is rechecked after 2 s, and
					// the failure page loads only if the link is still "false".
					if(9==dhcp_state || 7==pppoe_state ) {
						Log.d(TAG,"Net fail to connect");
						new Thread()
						{
							public void run()
							{
								try
								{
									Thread.sleep(TIMEOUT_LOOP_TIME);
									Log.d(TAG,"net.linkstatus :"+STBSystemProperties.getLinkStatus());
                                                                        if("false".equals(STBSystemProperties.getLinkStatus())) {
                                                                                Log.d(TAG,"Net fail to connect to show 1901 page");
                                                                                getIPTVEpg().Load(SXQ_NET_FAIL_URL);
                                                                                getIPTVEpg().controlMask("false");
                                                                       }
								}
								 catch(Exception e)
								{
									Log.e(TAG, "RomoteException" , e);
								}
							}
						}.start();
					}
										
				}
			}
		}
	};

/**
 * Watches loading time in 2000 ms steps. It stops after 30 s (15 steps), when the auth flag
 * becomes 1, or when hidAdvertise is set in launcher-switch areas.
 */
class CheckTimeoutThread extends Thread {
		public void run() {
			Log.d(TAG,"CheckTimeoutThread enter");
			while (true) {
				try {
					Thread.sleep(TIMEOUT_LOOP_TIME);
				} catch (InterruptedException e) {
					Log.e(TAG, "", e);
				}
				
				loadingTime += TIMEOUT_LOOP_TIME;
				// When the 30 s limit is reached in launcher-switch areas, it hides the auth image
				// and the advertise view and brings up the launcher.
				if (loadingTime >= 30 * 1000) {
					Log.i(TAG, "loading_time:" + loadingTime + ","
							+ "finish loading");

					if (AreaSpecialProperties.isSupportAuthedSwitchToLauncher()) {
						sendMessageToHandler(HIDE_AUTH_IMG);
						mIPTVEpg.hidAdvertise = true;
						mIPTVEpg.popUpLauncher();
					}

					break;
				}
				if (mIPTVManager.getAuthFlag() == 1) {
					Log.i("jdoe","authflag == 1");
					break;
				}
				// This return skips the mask hiding and the loadingTime reset below.
				if (mIPTVEpg.hidAdvertise) {
					if (AreaSpecialProperties.isSupportAuthedSwitchToLauncher()) {
						return;
					}
				} else {
					Log.i(TAG, "loading_time:" + loadingTime + " < 30000,do nothing");
				}
			}

			// Outside launcher-switch areas, the mask is hidden on both the timeout and the
			// auth-success exit.
			if (!AreaSpecialProperties.isSupportAuthedSwitchToLauncher()) {
				mIPTVEpg.hideMask();
			}

			Log.i(TAG, "kill log");
			// Reset so that a later thread counts from zero.
			loadingTime = 0;
		}
		}
}
