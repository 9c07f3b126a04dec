/*
 * Launches apps and sends Intents for the native browser, which receives an instance through
 * Hwbwebview.Init. Public methods check whether a package is installed, start an app by package
 * name, build an Intent from a JSON description to start an activity or send a broadcast, and
 * start an activity from a JSON message with a type code. The int-returning launchers give 1 once
 * startActivity returns and 0 on bad input or any caught exception; the void methods log failures
 * and return. All calls go through the one Context passed at construction.
 */
package android.webkit;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class JavaAppManager {

	private final Context mContext;

	public JavaAppManager(Context context) {
		mContext = context;
	}

	/**
	 * Both checks have to pass: the app's /data/data directory must be visible to this process and
	 * the name must be in the installed package list; if the directory check fails, the package
	 * manager is never asked.
	 */
	public boolean isAppInstalled(String appname) {
		Log.d("Browser-JS", "JavaAppManager.isAppInstalled appName = " + appname);
		if (new File("/data/data/"+appname).exists()) {
			List<PackageInfo> list = mContext.getPackageManager().getInstalledPackages(0);
			for (int j=0; j < list.size(); j++) {
				if (appname.equals(list.get(j).packageName)){
					return true;
				}
			}
		}
		return false;
	}


	public int startAppByName(String appname, String arg) {
		Log.d("Browser-JS", "JavaAppManager.startAppByName appName = " + appname + " arg = " + arg);
		try {
			// A null appname throws inside the try and so yields 0 rather than escaping.
			if (appname.equals("com.android.browser"))
			{
				// For this one package, arg is parsed as a URI and opened in its BrowserActivity
				// with a view action.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(arg));
				intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
			else {
				Log.d("javaAppManager.java", "not com.android.browser");
				// For other packages, arg travels as the "arg" extra; a package with no launch
				// intent gives null here, the putExtra call throws, and 0 is returned.
				Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(appname);
				intent.putExtra("arg", arg);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

    public void startAppByIntent(String jsonSuccess) {
        try {
			// Recognised keys are action, data or data2, category, flags, type or type2, appName,
			// className and extra; the first of each "or" pair wins if both are present. A parse
			// failure or wrong value type is caught below and nothing starts.
			JSONObject intentmsg = new JSONObject(jsonSuccess);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	if (intentmsg.has("action")){
			intent.setAction(intentmsg.getString("action"));
		}   
		if(intentmsg.has("data")){
			intent.setData(Uri.parse(intentmsg.getString("data")));
		}else if(intentmsg.has("data2")){
			intent.setDataAndNormalize(Uri.parse(intentmsg.getString("data2")));
		}
        	if (intentmsg.has("category")){
			intent.addCategory(intentmsg.getString("category"));
		}    
        	if (intentmsg.has("flags")){
			// setFlags replaces every flag, including the FLAG_ACTIVITY_NEW_TASK added above; a
			// value that is not a decimal integer throws NumberFormatException and nothing starts.
			intent.setFlags(Integer.parseInt(intentmsg.getString("flags")));
		}       
        	if (intentmsg.has("type")){
			intent.setType(intentmsg.getString("type"));
		}else if(intentmsg.has("type2")){
			intent.setTypeAndNormalize(intentmsg.getString("type2"));
		}
        	if (intentmsg.has("appName")){
			intent.setPackage(intentmsg.getString("appName"));
		}    
		// With both keys present the explicit component targets the class; with appName alone the
		// Intent is only limited to that package.
		if(intentmsg.has("appName")&&intentmsg.has("className")){
			intent.setComponent(new ComponentName(intentmsg.getString("appName"),intentmsg.getString("className")));
		}
		if (intentmsg.has("extra")){
			// Each entry must be an object with name and value; entries missing either are
			// skipped, and values are always stored as strings. For example
			// [{"name":"k","value":"v"}] adds extra k = "v".
			JSONArray extra = intentmsg.getJSONArray("extra");
			JSONObject temp;
			for ( int  i = 0; i < extra.length(); i++) {
				temp = extra.getJSONObject(i);
				if (temp.has("name") && temp.has("value")) {
					intent.putExtra(temp.getString("name"),temp.getString("value"));
				}
			}
		}
		Log.d("WebKit","startAppByIntent :"+intent);
		// Builds a "key:value," string of all extras for the log only; it does not change the
		// Intent.
		Bundle extra_bundle = intent.getExtras();
		if(extra_bundle!=null)
		{
			Set<String> keys = extra_bundle.keySet();
			String strTemp = "";
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				strTemp += key + ":" + extra_bundle.get(key) + ",";
			}
			Log.d("WebKit","startAppByIntent intent's extra :"+strTemp);
		}
		mContext.startActivity(intent);
			
        } catch (Exception e) {
			Log.d("WebKit","startAppByIntent failed:"+e);
            e.printStackTrace();
        }
    }
	
	public void sendBroadcastByIntent(String jsonSuccess) {
        try {
			// Uses the same JSON layout as startAppByIntent but reads only action, data or data2,
			// appName, className and extra; no category, flags or type are applied and no task
			// flag is added before sendBroadcast.
			JSONObject intentmsg = new JSONObject(jsonSuccess);
			Intent intent = new Intent();
        	if (intentmsg.has("action")){
				intent.setAction(intentmsg.getString("action"));
			}    
			if(intentmsg.has("data")){
				intent.setData(Uri.parse(intentmsg.getString("data")));
			}else if(intentmsg.has("data2")){
				intent.setDataAndNormalize(Uri.parse(intentmsg.getString("data2")));
			}
        	if (intentmsg.has("appName")){
				intent.setPackage(intentmsg.getString("appName"));
			}    
			if(intentmsg.has("appName")&&intentmsg.has("className")){
				intent.setComponent(new ComponentName(intentmsg.getString("appName"),intentmsg.getString("className")));
			}
			if (intentmsg.has("extra")){
				JSONArray extra = intentmsg.getJSONArray("extra");
				JSONObject temp;
				for ( int  i = 0; i < extra.length(); i++) {
					temp = extra.getJSONObject(i);
					if (temp.has("name") && temp.has("value")) {
						intent.putExtra(temp.getString("name"),temp.getString("value"));
					}
				}
			}
			Log.d("WebKit","sendBroadcastByIntent :"+intent);
					
			Bundle extra_bundle = intent.getExtras();
			if(extra_bundle!=null)
			{
				Set<String> keys = extra_bundle.keySet();
				String strTemp = "";
				for (Iterator<String> it = keys.iterator(); it.hasNext();) {
					String key = it.next();
					strTemp += key + ":" + extra_bundle.get(key) + ",";
				}
				Log.d("WebKit","sendBroadcastByIntent intent's extra :"+strTemp);
			}
			mContext.sendBroadcast(intent);    
        } catch (Exception e) {
            Log.d("WebKit","sendBroadcastByIntent failed:"+e);
            e.printStackTrace();
        }
    }
	
	private int installApp(String downloadUrl) {
		Log.d("Browser-JS", "downloadUrl = " + downloadUrl);
		// The download URL goes out as the "url" extra on a broadcast with this fixed action, and
		// 0 is returned in every case.
		Intent intent = new Intent("com.huawei.iptv.installapp");
		intent.putExtra("url", downloadUrl);
		mContext.sendBroadcast(intent);
		return 0;
	}

	/**
	 * Expects intentType (0 or 1) and appName, with optional arg and intentMsg; intentMsg, when
	 * present, is passed on as the "intentMsg" extra of every Intent started here.
	 */
	public int startActivityByIntent(String jsonMsg) {
		Log.d("startAppByIntent","jsonMsg="+jsonMsg);
		if(jsonMsg == null){
			Log.d("startActivityByIntent","jsonMsg == NUll");
			return 0;
		}
		String intentMsg = null;
		int intentType = -1;
		String appName = null;
		String arg = null;
		try {
			JSONObject json = new JSONObject(jsonMsg);

			// If parsing fails part way, fields read before the failure keep their values and the
			// rest stay at their defaults, so a missing intentType leaves -1 and the range check
			// below returns 0.
			intentMsg = json.optString("intentMsg", null);
			intentType = json.getInt("intentType");
			appName = json.getString("appName");
			// isNull is true both for a missing key and for a JSON null, so arg stays null in
			// either case.
			if (!json.isNull("arg")){
			arg = json.getString("arg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(intentMsg == null){
			Log.d("Browser-JS", "JavaAppManager.startActivityByIntent Name IntentMsg==NUll");
		}
		if(appName==null || intentType<0 || intentType> 1){
			Log.d("Browser-JS", "JavaAppManager.startActivityByIntent Error appName or Error intentType appName="+appName+"intentType="+intentType);
			return 0;
		}
		try {
			switch (intentType) {
			case 0:
				// Type 0 with no arg starts the package's launch intent; a package without one
				// gives null, putExtra throws, and 0 is returned.
				if (arg == null || arg.length() == 0) {
					Log.d("Browser-JS", "JavaAppManager.startActivityByIntent knowsAppName appName = "
						+ appName + " intentMsg = " + intentMsg);
					Intent intent = mContext.getPackageManager().
								getLaunchIntentForPackage(appName);
					intent.putExtra("intentMsg", intentMsg);
					mContext.startActivity(intent);
				} else {
					Log.d("Browser-JS", "JavaAppManager.startActivityByIntent Knows PackageName and ClassName appName=" 
							+ appName + "appClassName=" + arg + " transferMessage = " + intentMsg);
					Intent intent = new Intent();
					intent.putExtra("intentMsg", intentMsg);
					// The class name is the package joined to arg with a dot, so appName "a.b"
					// with arg "Main" starts a.b.Main.
					intent.setClassName(appName, appName + "." + arg);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				break;
			case 1:
				// Type 1 treats appName as an action string and, when arg is present, parses arg
				// as the data URI; the Intent is still started as an activity, not broadcast.
				if (arg != null) {
					Log.d("Browser-JS", "JavaAppManager.startActivityByIntent KnowsBroadCastArg and Uri broadCastArg = " + appName + " Uri=" + arg + " transferMessage = " + intentMsg);
					Intent intent = new Intent(appName, Uri.parse(arg));
					intent.putExtra("intentMsg", intentMsg);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}else {
					Log.d("Browser-JS", "JavaAppManager.startActivityByIntent KnowsBroadCastArg and Uri broadCastArg = " + appName +" transferMessage = " + intentMsg);
					Intent intent = new Intent();
					intent.putExtra("intentMsg", intentMsg);
					intent.setAction(appName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				break;
			default:
				Log.d("Browser-JS", "JavaAppManager.startActivityByIntent Error Style");
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}
}
