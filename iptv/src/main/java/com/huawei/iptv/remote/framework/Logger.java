/*
 * Wraps android.util.Log: warnings and errors always print, while d and i print at info level only
 * after setDebug turns debugging on.
 */
package com.huawei.iptv.remote.framework;

import android.util.Log;

public final class Logger {
	private static boolean DEBUG = false;
	static{
		createLogFile();
	}
	private Logger(){}
	private static void createLogFile(){
		return;
	}

	public static void w(String tag, String msg){
		Log.w(tag, msg);

	}
	public static void e(String tag, String msg){
		Log.e(tag, msg);

	}
	public static void d(String tag, String msg){
		if(DEBUG){
			Log.i(tag, msg);
		}
	}
	public static void i(String tag, String msg){
		if(DEBUG){
			Log.i(tag, msg);
		}
	}

	/**
	 * One-way switch; nothing here turns debugging back off.
	 */
	public static void setDebug(){
		DEBUG = true;
	}
}
