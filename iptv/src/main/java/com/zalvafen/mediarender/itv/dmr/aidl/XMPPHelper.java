/*
 * Wraps the set-top player's native data exchange so callers use plain methods instead of building
 * request strings. Builder methods fill an insertion-ordered map with the action key, a function
 * or state key and parameters, and FormatHelper.put turns that map into the request text.
 * native_doAction then passes it with a numeric exchange id to the IPTV manager of
 * IPTVAPPActivity.instance, and replies are read back with FormatHelper.jsonToMap or
 * Integer.parseInt. Each player-state getter makes its own fresh state query and reads fields only
 * when playBackState is "1". All members are static, so IPTVAPPActivity.instance must be set
 * before any request.
 */
package com.zalvafen.mediarender.itv.dmr.aidl;

import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.iptv.stb.IPTVAPPActivity;

import java.util.LinkedHashMap;

/**
 * 这个工具类其实质是对原有的发送json格式数据字符串请求的一次封装，让客户端调用者不需要了解 xmpp协议的具体内容，更不需要自己去填充承载数据格式的json字符串
 * */
public class XMPPHelper {
	
	/**
	 * Key naming the request category; its values here are ACTION_TYPE_1, ACTION_TYPE_2 and
	 * ACTION_TYPE_3, paired in the builders with FUN_KEY_1, FUN_KEY_2 and FUN_KEY_3 respectively.
	 */
	public static final String ACTION="action";
	
	public static final String ACTION_TYPE_1="functionCall";
	
	public static final String FUN_KEY_1="functionType";
	
	public static final String FUN_TYPE_1_1="startPlay";
	
	public static final String FUN_TYPE_1_2="trickPlayControl";
	
	public static final String FUN_TYPE_1_3="toShowChannelList";
	
	public static final String FUN_TYPE_1_4="pictureShow";
	
	public static final String SHOWTYPE_1_4_1="showType";
	
	public static final String SHOWTYPE_1_4_2="right Rotate";
	
	public static final String SHOWTYPE_1_4_3="left Rotate";
	
	public static final String SHOWTYPE_1_4_4="zoomIn";
	
	public static final String SHOWTYPE_1_4_5="zoomOut";
	
	public static final String SHOWTYPE_1_4_6="showStop";
	//stb control
	public static final String FUN_TYPE_1_5="remoteControl";
	
	public static final String STBCONTROL_1_5_1="reboot";
	
	public static final String STBCONTROL_1_5_2="standby";
	
	public static final String STBCONTROL_1_5_3="deep standby";
	
	public static final String ACTION_TYPE_2="eventInfo";
	
	public static final String FUN_KEY_2="eventType";
	
	public static final String FUN_TYPE_2_1="setVolume";
	
	/**
	 * Values for FUN_KEY_3 under ACTION_TYPE_3: getPlayerStateCommand sends this one and
	 * getPlayerVolumeCommand sends the next.
	 */
	public static final String FUN_TYPE_3_1="playerState";
	
	public static final String FUN_TYPE_3_2="playerVolume";
	
	public static final String ACTION_TYPE_3="getAppState";
	
	public static final String FUN_KEY_3="stateType";
	
	/**
	 * Media type codes as read from the player reply; getPidMap maps 1, 2 and 3 to pushtype 0, 1
	 * and 5, and getPlayPosition treats only 1 specially.
	 */
	public static final int MEDIATYPE_CHANNEL_1 = 1;
	
	public static final int MEDIATYPE_VOD_2 = 2;
	
	public static final int MEDIATYPE_TVOD_3 = 3;
	
	public static final int MEDIATYPE_MUSIC_4 = 4;
	
	public static final int MEDIATYPE_LOCAL_5 = 5;
	
	/**
	 * Trick-play mode codes sent by the wrappers below: play 0, pause 1, speed 2, seek 3, toHead
	 * 4, toEnd 5 and exit 10. Only modes 2 and 3 carry an extra parameter.
	 */
	public static final int TRICKPLAYMODE_1_2_0=0;
	
	public static final int TRICKPLAYMODE_1_2_10=10;
	
	public static final int TRICKPLAYMODE_1_2_1=1;
	
	public static final int TRICKPLAYMODE_1_2_2=2;
	
	public static final int TRICKPLAYMODE_1_2_3=3;
	
	public static final int TRICKPLAYMODE_1_2_4=4;
	
	public static final int TRICKPLAYMODE_1_2_5=5;
	
	private static String tag = "IPTV_APK "+XMPPHelper.class.getName();
	
	/**
	 * fail (-1) is the result when no playback is active; success (0) is returned by doKeyCode,
	 * doSTBControl and doSetVolume without looking at the native reply.
	 */
	private static int fail=-1;
	
	private static int success=0;
	
	/**
	 * Builds push parameters describing what is currently playing, using one fresh state query,
	 * and returns null when playBackState is not "1". The reply must contain playBackState, and a
	 * numeric mediaType when playing, or the get or parseInt call throws.
	 */
	public static LinkedHashMap<String,String> getPidMap(){
		LinkedHashMap<String,String> pidMap=new LinkedHashMap<String,String>();
		Log.d(tag,"getPid --1--");
		LinkedHashMap<String,String> jsonMap=FormatHelper.jsonToMap(getPlayerState());
		
		String playBackState=jsonMap.get("playBackState");
		
		if(!playBackState.equals("1"))return null;
		
		int mediaType=Integer.parseInt(jsonMap.get("mediaType"));
		
		Log.d(tag,"getPid --2--"+mediaType);
		
		// There is no default branch: for a media type other than 1, 2 or 3 (say 4) the map stays
		// empty, so getPidString then yields "" rather than null.
		switch(mediaType){
			case MEDIATYPE_CHANNEL_1:
			{
				pidMap.put("pushtype", "0");
				pidMap.put("mixno", jsonMap.get("chanKey"));
				break;
			}
			case MEDIATYPE_VOD_2:
			{
				pidMap.put("pushtype", "1");
				pidMap.put("contentid", jsonMap.get("mediaCode"));
				break;
			}
			case MEDIATYPE_TVOD_3:
			{
				pidMap.put("pushtype", "5");
				pidMap.put("contentid", jsonMap.get("mediaCode"));
				break;				
			}
		}
				
		return pidMap;
	}
	
	/**
	 * Null means nothing is playing; an empty string means something is playing but its media type
	 * is not one getPidMap maps.
	 */
	public static String getPidString(){					
		
		LinkedHashMap<String,String> pidMap=getPidMap();
		
		if(pidMap==null)return null;
		
		return pidMapToString(pidMap);
	}
	
	/**
	 * Joins entries in insertion order as key=value pairs separated by &. For example,
	 * {pushtype=1, contentid=X} gives "pushtype=1&contentid=X", and an empty map gives "".
	 */
	public static String pidMapToString(LinkedHashMap<String,String> pidMap){
		String pidString = "";		
				
		for(String key: pidMap.keySet()){						
			
			String value=pidMap.get(key);
			
			// The separator is added only once pidString holds text; every item contains "=", so
			// it is non-blank after the first item and & falls between each pair.
			pidString+=((!pidString.trim().isEmpty())? "&" : "") +pidItemAddTag(key, value);							
		}
		
		return pidString;
	}
	
	/**
	 * Builds the startPlay request; LinkedHashMap keeps put order, so the map iterates its keys in
	 * the order written here.
	 */
	public static LinkedHashMap<String,String> getStartPlayCommand(String mediaCode, int mediaType,String userID,int playByBookMark,String playByTime, String playUrl, String actionSource){
		LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
		
		map.put(ACTION, ACTION_TYPE_1);
		
		map.put(FUN_KEY_1, FUN_TYPE_1_1);
		
		map.put("mediaCode", mediaCode);
		
		map.put("mediaType", mediaType+"");
		
		map.put("userID", userID);
		
		// Bookmark fields are added only when playByBookMark is exactly 1; for any other value
		// both are omitted and playByTime is ignored.
		if(playByBookMark==1){
			
			map.put("playByBookmark", playByBookMark+"");
			
			map.put("playByTime",  playByTime);
		}
		
		map.put("playUrl", playUrl);
		
		map.put("actionSource", actionSource);
		
		map.put("ProtocolType", "NPNP");
	
		return map;
	}
	
	/**
	 * Builds a trick-play request: seekPosition is sent only for mode 3 and fastSpeed only for
	 * mode 2, and other modes ignore both arguments. Example: speed(4) yields trickplayMode=2 and
	 * fastSpeed=4.
	 */
	public static LinkedHashMap<String,String> getTrickPlayControlCommand(int trickPlayMode,String seekPosition,int fastSpeed){
		LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
		
		map.put(ACTION, ACTION_TYPE_1);
		
		map.put(FUN_KEY_1, FUN_TYPE_1_2);
		
		map.put("trickplayMode", trickPlayMode+"");
		
		if(trickPlayMode==TRICKPLAYMODE_1_2_3)map.put("seekPosition", seekPosition);
		else if(trickPlayMode==TRICKPLAYMODE_1_2_2)map.put("fastSpeed", fastSpeed+"");
		
		return map;
	}
	
	public static LinkedHashMap<String,String> getSetVolumeCommand(int volume){
		LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
		
		map.put(ACTION, ACTION_TYPE_2);
		
		map.put(FUN_KEY_2, FUN_TYPE_2_1);
		
		map.put("newVolume", volume+"");
		
		return map;
	}
	
	public static LinkedHashMap<String,String> getKeyCodeCommand(String keyCode){
		LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
		
		map.put(ACTION, ACTION_TYPE_1);
		
		map.put(FUN_KEY_1, FUN_TYPE_1_5);
		
		// The key is the literal text keyCode followed by a space; appending the empty string
		// changes nothing.
		map.put("keyCode "+"", keyCode);
		
		return map;
	}
	
	//getAppState
	public static LinkedHashMap<String,String> getPlayerStateCommand(){
		LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
		
		map.put(ACTION, ACTION_TYPE_3);
		
		map.put(FUN_KEY_3, FUN_TYPE_3_1);
		
		return map;
	}
	
	public static LinkedHashMap<String,String> getPlayerVolumeCommand(){
		LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
		
		map.put(ACTION, ACTION_TYPE_3);
		
		map.put(FUN_KEY_3, FUN_TYPE_3_2);
		
		return map;
	}
	
	/**
	 * Returns "" unless playing; when playing it returns the reply's mediaCode, which is null if
	 * that key is absent.
	 */
	public static String getMediaCode(){
		String mediaCode="";
			
		Log.d(tag,"mediaCode --1--");
		
		LinkedHashMap<String,String> jsonMap=FormatHelper.jsonToMap(getPlayerState());
		
		Log.d(tag,"mediaCode --2--");
		
		String playBackState=jsonMap.get("playBackState");
		
		if(playBackState.equals("1"))mediaCode=jsonMap.get("mediaCode");
		
		Log.d(tag,"mediaCode --3--"+mediaCode);
		
		return mediaCode;
	}
	
	/**
	 * Returns fail (-1) unless playing; otherwise returns the reply's mediaType parsed as an int.
	 */
	public static int getMediaType(){
		
		Log.d(tag,"mediaType --1--");
		
		int mediaType=fail;
		
		LinkedHashMap<String,String> jsonMap=FormatHelper.jsonToMap(getPlayerState());
		
		String playBackState=jsonMap.get("playBackState");
		
		if(playBackState.equals("1")){
			
			mediaType=Integer.parseInt(jsonMap.get("mediaType"));
			
			Log.d(tag,"mediaType --2--"+mediaType);
		}
		
		Log.d(tag,"mediaType --3--"+mediaType);
		
		return mediaType;
	}
	
	/**
	 * Returns fail (-1) unless playing; otherwise returns the reply's trickPlayMode parsed as an
	 * int.
	 */
	public static int getPlayMode(){
		
		int playMode=fail;
		
		Log.d(tag,"playMode --1--");
		
		LinkedHashMap<String,String> jsonMap=FormatHelper.jsonToMap(getPlayerState());
		
		String playBackState=jsonMap.get("playBackState");
		
		if(playBackState.equals("1")){
			
			Log.d(tag,"playMode --2--"+jsonMap.get("trickPlayMode"));
			
			playMode=Integer.parseInt(jsonMap.get("trickPlayMode"));
		}
		
		Log.d(tag,"playMode --3--"+playMode);
		
		return playMode;
	}
	
	/**
	 * Yields 0 unless playing in mode 2, the only case where fastSpeed is read. For example,
	 * playing with trickPlayMode 0 gives 0.
	 */
	public static int getSpeed(){
		
		int speed=0;
		
		Log.d(tag,"getSpeed --1--");
		
		LinkedHashMap<String,String> jsonMap=FormatHelper.jsonToMap(getPlayerState());
		
		String playBackState=jsonMap.get("playBackState");
		
		if(playBackState.equals("1")){
			int playMode=Integer.parseInt(jsonMap.get("trickPlayMode"));
			
			Log.d(tag,"getSpeed --2--"+playMode);
			
			if(playMode==TRICKPLAYMODE_1_2_2){
				speed=Integer.parseInt(jsonMap.get("fastSpeed"));
				
				Log.d(tag,"getSpeed --3--"+speed);
			}
		}
		
		Log.d(tag,"getSpeed --4--"+speed);
		
		return speed;
	}

	/**
	 * Keeps the fixed default string unless playing in mode 0. In that case a channel (mediaType
	 * 1) reads timeShiftPlayPosition and any other type reads playPosition, and the result is null
	 * if that key is absent.
	 */
	public static String getPlayPosition(){
		
		String playPosition="00000000T000000Z";
		
		Log.d(tag,"playPosition --1--");
		
		LinkedHashMap<String,String> jsonMap=FormatHelper.jsonToMap(getPlayerState());
		
		String playBackState=jsonMap.get("playBackState");
		
		if(playBackState.equals("1")){
			int playMode=Integer.parseInt(jsonMap.get("trickPlayMode"));
			
			Log.d(tag,"playPosition --2--"+playMode);
			
			if(playMode==TRICKPLAYMODE_1_2_0){
				
				int mediaType=Integer.parseInt(jsonMap.get("mediaType"));
				
				Log.d(tag,"playPosition --3--"+mediaType);
				
				String playPositionKey=mediaType==MEDIATYPE_CHANNEL_1?"timeShiftPlayPosition":"playPosition";
				
				playPosition=jsonMap.get(playPositionKey);
			}
		}
		
		Log.d(tag,"playPosition --4--"+playPosition);
		
		return playPosition;
	}
	
	/**
	 * Single path to native code: the int selects the exchange (27 state queries, 20 start play,
	 * 21 trick play, 22 volume, 26 key and STB control). The key and value repeat the map's action
	 * and function entries alongside the serialized content.
	 */
	private static String native_doAction(int id,String content,String key,String value){
		Log.d(tag,"native_doAction --1--"+"type:"+id+"+json:"+content+"+action:"+key+"+functionType:"+value);
		String data=IPTVAPPActivity.instance.getIPTVManager().native_exchangeData(id, content, key, value);
		Log.d(tag,"native_doAction --2--"+data);
		return data;
	}
	
	/**
	 * Each call makes a new native round trip, so getters called one after another may read
	 * different player states.
	 */
	public static String getPlayerState(){
		
		FormatHelper helper=new FormatHelper();
		
		Log.d(tag,"getPlayerState --1--");
		
		LinkedHashMap<String,String>map=getPlayerStateCommand();
		
		String content=helper.put(map);
		
		Log.d(tag,"getPlayerState --2--"+content);
		
		String data=native_doAction(27, content, map.get(ACTION), map.get(FUN_KEY_3));
		
		Log.d(tag,"getPlayerState --3--"+data);
		
		return data;
	}
	
	/**
	 * Reads the value column of the first row named Iptv.AccountID from the stbconfig content
	 * provider. The result of moveToNext is not checked, so that row must exist; the cursor is
	 * closed in finally even if reading throws.
	 */
	public static String getStbAccount(){
		
			Log.i(tag, "getStbAccount() --1--");			
			String accountId;
			Uri uri = Uri.parse("content://stbconfig/summary");
			Cursor cursor = IPTVAPPActivity.instance.getContentResolver().query(uri, null,
					"name=?", new String[] { "Iptv.AccountID" }, null);
			try {
				cursor.moveToNext();
				accountId = cursor.getString(cursor.getColumnIndex("value"));
			} finally {
				cursor.close();
			}

			Log.i(tag, "getStbAccount() --2-- accountID:"+ accountId);
			return accountId;
	}
	
	
	/**
	 * The native reply is parsed directly as an int, so a non-numeric reply throws
	 * NumberFormatException.
	 */
	public static int getPlayerVolume(){
		
		FormatHelper helper=new FormatHelper();
		
		Log.d(tag,"getPlayerVolume --1--");
		
		LinkedHashMap<String,String>map=getPlayerVolumeCommand();
		
		String content=helper.put(map);
		
		Log.d(tag,"getPlayerVolume --2--"+content);
		
		String data=native_doAction(27, content, map.get(ACTION), map.get(FUN_KEY_3));
		
		Log.d(tag,"getPlayerVolume --3--"+data);
		
		return Integer.parseInt(data);
	}
	
	public static boolean isPlaying(){		
		
		Log.d(tag,"isPlaying --1--");
		
		LinkedHashMap<String,String>map=FormatHelper.jsonToMap(getPlayerState());
		
		Log.d(tag,"isPlaying --2--"+map.get("playBackState"));
		
		// Prefixing "" turns a missing playBackState into the text "null", so unlike the other
		// getters this returns false instead of throwing.
		String playBackState=""+map.get("playBackState");
		
		boolean isPlay=playBackState.equals("1");
		
		Log.d(tag,"isPlaying --3--"+isPlay);
		
		return isPlay;	
	}
	
	/**
	 * Sends the request on exchange 20 and always returns 0; the native reply is only logged.
	 */
	public static int startPlay(String mediaCode, int mediaType,String userID,int playByBookMark,String playByTime, String playUrl, String actionSource){
					
		FormatHelper helper=new FormatHelper();
		
		Log.d(tag,"startPlay --1--");
		
		LinkedHashMap<String,String>map=getStartPlayCommand(mediaCode, mediaType, userID, playByBookMark, playByTime, playUrl, actionSource);
		
		String content=helper.put(map);
		
		Log.d(tag,"startPlay --2--"+content);
		
		String data=native_doAction(20, content, map.get(ACTION), map.get(FUN_KEY_1));
		
		Log.d(tag,"startPlay --3--"+data);
		
		return 0;
	}
	
	/**
	 * Decodes a pid string through FormatHelper into start-play fields, replaces the user id with
	 * the account from getStbAccount, and keeps playByTime only when playByBookMark is 1.
	 * mediaType and playByBookMark must be present and numeric, or parseInt throws.
	 */
	public static int startPlay(String pid) throws RemoteException {
		
		Log.d(tag,"startPlay pid --1--");
		
		LinkedHashMap<String,String>map=FormatHelper.pidMapToXmpp(new FormatHelper().pidToMap(pid));
		
		Log.d(tag,"startPlay pid --2--");
		
		String mediaCode=map.get("mediaCode");
		
		int mediaType=Integer.parseInt(map.get("mediaType"));
		
		String accountID = getStbAccount();
				
		int playByBookMark=Integer.parseInt(map.get("playByBookMark"));
		
		String playByTime=playByBookMark==1?map.get("playByTime"):null;
		
		String playUrl=map.get("playUrl");
		
		String actionSource=map.get("actionSource");
		
		Log.d(tag,"startPlay pid --3--");
		
		return startPlay(mediaCode, mediaType, accountID, playByBookMark, playByTime, playUrl, actionSource);
	}
	
	private static String pidItemAddTag(String action,String functionsType){
		return action + "=" + functionsType;
	}
	
	/**
	 * Returns fail when nothing plays, otherwise sends mode 10. trickPlayControl repeats the
	 * playing check, so this and the other wrappers each make two state queries before sending.
	 */
	public static int exit(){
		int code=fail;
		Log.d(tag,"exit --1--");
		if(!isPlaying())return code;
		Log.d(tag,"exit --2--");
		code=trickPlayControl(getTrickPlayControlCommand(TRICKPLAYMODE_1_2_10, "", 0));
		Log.d(tag,"exit --3--"+code);
		return code;
	}
	
	public static int toHead(){
		int code=fail;
		Log.d(tag,"toHead --1--");
		if(!isPlaying())return code;
		Log.d(tag,"toHead --2--");
		code=trickPlayControl(getTrickPlayControlCommand(TRICKPLAYMODE_1_2_4, "", 0));
		Log.d(tag,"toHead --3--"+code);
		return code;
	}
	
	public static int toEnd(){
		int code=fail;
		Log.d(tag,"toEnd --1--");
		if(!isPlaying())return code;
		Log.d(tag,"toEnd --2--");
		code=trickPlayControl(getTrickPlayControlCommand(TRICKPLAYMODE_1_2_5, "", 0));
		Log.d(tag,"toEnd --3--"+code);
		return code;
	}
	
	/**
	 * Returns "" unless playing; the reply must contain playBackState, or equals is called on
	 * null.
	 */
	public static String getChanKey(){
		
		String chanKey="";
		
		Log.d(tag,"getChanKey --1--");
		
		LinkedHashMap<String,String>map=FormatHelper.jsonToMap(getPlayerState());
		
		Log.d(tag,"getChanKey --2--");
		
		if(map.get("playBackState").equals("1"))chanKey=map.get("chanKey");
		
		Log.d(tag,"getChanKey --3--"+chanKey);
		
		return chanKey;
	}
	
	/**
	 * Returns success whatever the native reply is; that reply is only logged.
	 */
	public static int doKeyCode(String keyCode){
		
		int code=success;
		
		Log.d(tag,"doKeyCode --1--");
		
		FormatHelper helper=new FormatHelper();
		
		LinkedHashMap<String,String>map=getKeyCodeCommand(keyCode);
		
		String content=helper.put(map);
		
		Log.d(tag,"doKeyCode --2--"+content);
		
		String data=native_doAction(26, content, map.get(ACTION), map.get(FUN_KEY_1));
		
		Log.d(tag,"doKeyCode --3--"+data);
		
		return code;		
	}
	
	public static int doSTBControl(String control){
		
		int code=success;
		
		Log.d(tag,"doSTBControl --1--");
		
		FormatHelper helper=new FormatHelper();
		
		LinkedHashMap<String,String>map=getSTBControlCommand(control);
		
		String content=helper.put(map);
		
		Log.d(tag,"doSTBControl --2--"+content);
		
		String data=native_doAction(26, content, map.get(ACTION), map.get(FUN_KEY_1));
		
		Log.d(tag,"doSTBControl --3--"+data);
		
		return code;		
	}
	
	/**
	 * Uses the same action and function as getKeyCodeCommand; only the parameter key differs, the
	 * literal STBControl followed by a space.
	 */
	public static LinkedHashMap<String,String> getSTBControlCommand(String keyCode){
		LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
		
		map.put(ACTION, ACTION_TYPE_1);
		
		map.put(FUN_KEY_1, FUN_TYPE_1_5);
		
		map.put("STBControl "+"", keyCode);
		
		return map;
	}
	
	/**
	 * Sent on exchange 22 with FUN_KEY_2's value as the function argument; always returns success.
	 */
	public static int doSetVolume(int volume){
		
		int code=success;
		
		Log.d(tag,"doSetVolume --1--");
		
		FormatHelper helper=new FormatHelper();
		
		LinkedHashMap<String,String>map=getSetVolumeCommand(volume);
		
		String content=helper.put(map);
		
		Log.d(tag,"doSetVolume --2--"+content);
		
		String data=native_doAction(22, content, map.get(ACTION), map.get(FUN_KEY_2));
		
		Log.d(tag,"doSetVolume --3--"+data);
		
		return code;		
	}
	
	/**
	 * Sends any prepared trick-play map on exchange 21 when playing and returns the reply parsed
	 * as an int. When idle it returns fail without sending, and a non-numeric reply throws
	 * NumberFormatException.
	 */
	public static int trickPlayControl(LinkedHashMap<String,String>map){
		
		int code=fail;
		
		Log.d(tag,"trickPlayControl --1--");
		
		if(!isPlaying())return code;
		
		String content=new FormatHelper().put(map);
		
		Log.d(tag,"trickPlayControl --2--"+content);
		
		String data=native_doAction(21, content, map.get(ACTION), map.get(FUN_KEY_1));
		
		Log.d(tag,"trickPlayControl --3--"+code);
		
		code=Integer.parseInt(data);
		
		return code;
	}
	
	public static int pause(){
		
		int code=fail;
		
		Log.d(tag,"pause --1--");
		
		if(!isPlaying())return code;
		
		Log.d(tag,"pause --2--");
		
		code=trickPlayControl(getTrickPlayControlCommand(TRICKPLAYMODE_1_2_1, "", 0));
		
		Log.d(tag,"pause --3--"+code);
		
		return code;
	}
	
	public static int play(){
		
		int code=fail;
		
		Log.d(tag,"play --1--");
		
		if(!isPlaying())return code;
		
		Log.d(tag,"play --2--");
		
		code=trickPlayControl(getTrickPlayControlCommand(TRICKPLAYMODE_1_2_0, "", 0));
		
		Log.d(tag,"play --3--"+code);
		
		return code;
	}
	
	public static int speed(int speed){
		
		int code=fail;
		
		Log.d(tag,"speed --1--"+speed);
		
		if(!isPlaying())return code;
		
		Log.d(tag,"speed --2--");
		
		code=trickPlayControl(getTrickPlayControlCommand(TRICKPLAYMODE_1_2_2, "", speed));
		
		Log.d(tag,"speed --3--"+code);
		
		return code;
	}
	
	/**
	 * The time string is passed through unchanged as seekPosition; its format is not checked here.
	 */
	public static int seek(String time){
		
		int code=fail;
		
		Log.d(tag,"seek --1--"+time);
		
		if(!isPlaying())return code;
		
		Log.d(tag,"seek --2--");
		
		code=trickPlayControl(getTrickPlayControlCommand(TRICKPLAYMODE_1_2_3, time, 0));
		
		Log.d(tag,"seek --3--"+code);
		
		return code;
	}
	
}
