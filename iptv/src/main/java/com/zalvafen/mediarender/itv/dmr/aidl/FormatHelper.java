/*
 * Builds flat JSON object text by appending key-value pairs, and converts between push-parameter
 * strings, maps and time formats. Each put adds to content and rebuilds result as that text in
 * braces, so every put and toString return the object built so far. The static helpers stand
 * alone: pidMapToXmpp fills a map, such as one from pidToMap, with media fields chosen by its
 * pushtype.
 */
package com.zalvafen.mediarender.itv.dmr.aidl;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatHelper {
	
	/**
	 * Stays empty until the first pair is added, so a fresh builder prints as an empty string
	 * rather than {}.
	 */
	private String result = "";
	private String content = "";
	private static String type = "EVENT_DLNA_PUSH";
	private static String tag = "IPTV_APK";
	
	public String toString () {
		return this.result;
	}
	
	/**
	 * Pairs are only appended, so putting the same key twice writes it twice instead of replacing
	 * it.
	 */
	private void addItem(String v) {
		String dot = content.isEmpty() ? "":",";
		content += dot + v;
		this.result = "{"+this.content+"}";
	}
	
	public String addMiHuaPlayFlag(){
		this.put("ProtocolType", "NPNP");
		return this.result;
	}
	
	private	boolean isNumber(String v) {
		return v.trim().matches("0|[1-9][0-9]*");
	}
	
	public String put(String k, int v) {
		String item = JSONObject.quote(k.trim());
		addItem(item + ":" + v);
		return this.result;
	}
	
	public String put(String k, String v) {
		String item = JSONObject.quote(k);
		// A value made only of digits, without leading zeros, is written unquoted as a JSON number, e.g. "42" becomes 42.
		// Anything else is quoted.
		addItem(item + ":" + (isNumber(v) ? v : JSONObject.quote(v)));
		return this.result;
	}
	
	/**
	 * Pairs go out in the map's iteration order, each through the string overload, so digit-only
	 * values become numbers.
	 */
	public String put(LinkedHashMap<String, String> map) {
		for (Iterator<Map.Entry<String,String>>it = map.entrySet().iterator();it.hasNext();) {
			Map.Entry<String, String> kv = it.next();
			this.put(kv.getKey(), kv.getValue());
		}
		return this.result;
	}
	
	/**
	 * A piece with no = or nothing after it, such as "a" or "a=", maps to the text "null";
	 * anything after a second = is dropped. Null or empty input gives null, not an empty map.
	 */
	public LinkedHashMap<String, String> pidToMap (String pid) {
		if ( pid!=null && !"".equals(pid) ) {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			String[] items = pid.split("&");
			for (int i=0;i<items.length;i++) {
				String[] kv = items[i].split("=");
				if (kv.length==1) {
					map.put(kv[0], "null");
				}
				else {
					map.put(kv[0], kv[1]);
				}
			}
			return map;
		}
		else return null;
	}
	
	/**
	 * Each value is stored as its toString text, so nested objects become JSON strings; on
	 * malformed input the trace is printed and an empty map returned.
	 */
	public static LinkedHashMap<String, String> jsonToMap (String json) {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
				String k = (String) iter.next();
				String v = jsonObject.get(k).toString();
				result.put(k, v);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Needs at least three colon-separated fields, e.g. "01:02:05" gives 3600 + 120 + 5 = 3725.
	 */
	public static int calcTime (String t) {
		String[] tt = t.split(":");
		int result = Integer.parseInt(tt[0]) * 3600 + Integer.parseInt(tt[1]) * 60 + Integer.parseInt(tt[2]);
		Log.i(tag, "calcTime() result:"+result);
		return result;
	}
	
	/**
	 * For 3725: s = 5, m = (125 - 5) / 60 = 2, h = 1, giving "01:02:05". Fields under ten get a
	 * leading zero; hours are not capped at two digits.
	 */
	public static String calcTime (int _t) {
		int s = _t % 60;
		int m = (_t % 3600 - s) / 60;
		int h = (int) Math.floor(_t / 3600);
		
		String result = ((h>=10) ? h : ("0"+h)) + ":" + ((m>=10) ? m : ("0"+m)) + ":" + ((s>=10) ? s : ("0"+s));
		Log.i(tag, "calcTime() result:"+result);
		return result;
	}
	
	//秒数转换成 HH:mm:ss 格式的点播时间
	public static String calcVODTimeXmppToPid(int _t) {
		return calcTime(_t);
	}
	
	//"yyyyMMddTHHmmssZ" 格式的点播时间转换成秒数
	public static int calcVodTimePidToXmpp(String vodTime) {
		// "20130317T124025Z"
		String newVodTime = vodTime.replace("Z", "");
		// Only the part after T is kept, so the date is ignored; the sample gives 12*3600 + 40*60
		// + 25 = 45625 seconds.
		newVodTime = newVodTime.substring(vodTime.indexOf("T") + 1);
		int _t = Integer.parseInt(newVodTime.substring(0, 2)) * 3600 + Integer.parseInt(newVodTime.substring(2, 4)) * 60 + Integer.parseInt(newVodTime.substring(4, 6));
		Log.i(tag, "calcTime() result:"+_t);
		
		return _t;
	}
	
	/**
	 * Returns epoch milliseconds; T becomes a space to fit the pattern below.
	 */
	public static long calcUTCTime (String _t) {
		String vodTime = _t.replace("Z", "").replace("T", " ");
		// The Z is stripped and the time is parsed in UTC.
		SimpleDateFormat sbf = new SimpleDateFormat("yyyyMMdd HHmmss");
		sbf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = sbf.parse(vodTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long result = date.getTime();
		Log.i(tag, "calcUTCTime() result:"+result);
		return result;
	}
	/**
	 * Writes into the given map and returns that same map; pushtype must be present and numeric.
	 */
	public static LinkedHashMap<String, String> pidMapToXmpp(LinkedHashMap<String, String> map) {
    	map.put("type", type);
    	map.put("action", "functionCall");
    	map.put("functionType", "functionType");
    	
    	String mediaType = "NULL";
    	String mediaCode = "NULL";
        String playByBookMark = "1";
        String playByTime = "NULL";
        String playUrl = "NULL";
        String actionSource = "NULL";
        String breakpoint = "";
        
        Log.d(tag, "pidMapToXmpp --1--");
        
        // Pushtype 0 uses channelcode as media type 1; 1, 2 and 4 use contentid as type 2; 5 uses
        // programid as type 3; other values leave both NULL.
        switch (Integer.parseInt(map.get("pushtype"))){
        case 0:
        	mediaType = "1";
        	mediaCode = map.get("channelcode");
        	break;
        case 1:
        case 2:
        case 4:
        	mediaType = "2";
        	mediaCode = map.get("contentid");
        	break;
        case 5:
        	mediaType = "3";
        	mediaCode = map.get("programid");
        	break;            
        default:
        	break;
        }
        
    	Log.d(tag, "pidMapToXmpp --2--" + mediaType + " - " + mediaCode);
        
        breakpoint = map.get("breakpoint");
        playUrl = map.get("playUrl");
        actionSource = map.get("actionSource");
            
        Log.d(tag, "pidMapToXmpp --3--" + breakpoint + "-" + playUrl + "-" + actionSource);
            
        // A missing or "0" breakpoint gives bookmark flag 0 and playByTime NULL; any other value
        // becomes the play time with flag 1.
        playByBookMark = (null == breakpoint || "0".equals(breakpoint)) ? "0" : "1";
        playByTime = (null == breakpoint || "0".equals(breakpoint)) ? "NULL" : breakpoint;
        playUrl = (null == playUrl || playUrl.isEmpty()) ? "NULL" : playUrl;
        actionSource = (null == actionSource || actionSource.isEmpty()) ? "NULL" : actionSource;
        
        Log.d(tag, "pidMapToXmpp --4--" + playByBookMark + "-" + playByTime + "-" + playUrl + "-" + actionSource);
        map.put("mediaType", mediaType);
    	map.put("mediaCode", mediaCode);
    	map.put("playByBookMark", playByBookMark);
    	map.put("playByTime", playByTime);
    	map.put("playUrl", playUrl);
    	map.put("actionSource", actionSource);
    	
    	return map;
    }
}
