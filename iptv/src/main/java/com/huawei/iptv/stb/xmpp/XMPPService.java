/*
 * Receives XMPP remote-control traffic through a bound binder and turns it into commands for the
 * running IPTV app. onBind hands out one lazily created XMPPServiceBinder. The remote side calls
 * xmppConnectionStatus to report connection changes and xmppMessageArrived for each message. A
 * message body is parsed as JSON and routed by its action, then by functionType, eventType or
 * stateType, to IPTVManager.exchangeData with one of the XMPP method codes; some commands first
 * launch IPTVAPPActivity when it is in the background. A body with no readable action goes to the
 * TVMS path, and because parsed values live in service fields, message handling is synchronized.
 */
package com.huawei.iptv.stb.xmpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.iptv.stb.AreaSpecialProperties;
import com.huawei.iptv.stb.IPTVAPPActivity;
import com.huawei.iptv.stb.IPTVManager;
import com.huawei.stb.xmpp.IXMPPCallback;
import com.huawei.stb.xmpp.IXMPPService;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class XMPPService extends Service
{
    private static final String TAG = "IPTVAPP_XMPPService";
    private IXMPPService remoteService = null;
    private XMPPServiceBinder callback;
    /**
     * Expected handler id for connection reports; while it is null, xmppConnectionStatus accepts
     * any handler.
     */
    private String xmppHandler = null;
    /**
     * Last parsed message, read by every branch of xmppMessageArrived after parsing; it is only
     * consistent while that synchronized method runs.
     */
    private JSONObject rootNode;
    private String action;
    private String functionType;
    private String eventType;
    private Context mContext=null;
    /**
     * Status strings handed back across the binder; the message path returns ERROR on every path,
     * including after a command is forwarded.
     */
    private final static String ERROR = "-1";
    private final static String SUCCESS = "0";
    /**
     * Target package for the explicit intent in startIptvActivity.
     */
    private static final String packageName = "com.huawei.iptv.stb";
    private String showType;
    private String pictureURL;
    private String connectStatus;

    /**
     * Method codes passed as the first argument of IPTVManager.exchangeData so the manager can
     * tell requests apart; this class sends only the XMPP codes 20 to 27 and 29, and the DLNA
     * group 1 to 13 is not referenced here.
     */
    public static final int HMW_RMC_DLNA_CREATEDMRPLAYER = 1;
    public static final int HMW_RMC_DLNA_DMRPLAYERCONTROL = 2;
    public static final int HMW_RMC_DLNA_DMRGETPOTION = 3;
    public static final int HMW_RMC_DLNA_DMRSETVOLUME = 4;
    public static final int HMW_RMC_DLNA_DMRSETMUTE = 5;    
    public static final int HMW_RMC_DLNA_CB_CALLBACKREGISTER = 10;
    public static final int HMW_RMC_DLNA_CB_DMRPLAYERMODECHANGED = 11;
    public static final int HMW_RMC_DLNA_CB_DMRPLAYERVOLUMECHANGED = 12;
    public static final int HMW_RMC_DLNA_CB_DMRPLAYERMUTED = 13;
    
    // Customers action.
    public static final int HMW_RMC_XMPP_STARTPLAY = 20;
    public static final int HMW_RMC_XMPP_TRICKPLAYCTL = 21;
    public static final int HMW_RMC_XMPP_SETVOLUME= 22;
    public static final int HMW_RMC_XMPP_SHOWCHANNELLIST = 23;
    public static final int HMW_RMC_XMPP_SUBSCRIBEEVENT = 24;
    public static final int HMW_RMC_XMPP_PICTURESHOW = 25;
    public static final int HMW_RMC_XMPP_REMOTECTL =26;
    public static final int HMW_RMC_XMPP_GETPLAYSTATE =27;
    public static final int HMW_RMC_XMPP_TVMS =29;
    
    /**
     * Brings IPTVAPPActivity to the front with an explicit intent. NEW_TASK is required because
     * the start comes from the application context rather than an activity. RESET_TASK_IF_NEEDED
     * lets an existing task be reused. startActivity returns before the activity is shown, so
     * callers forward their command right after it without waiting.
     */
    private void startIptvActivity()
    {
        Intent intent = new Intent();
        intent.setClassName(packageName, "com.huawei.iptv.stb.IPTVAPPActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
        mContext = getApplicationContext();
        Log.d(TAG, "mContext is " + mContext);
        if (mContext!=null)
        {
            mContext.startActivity(intent);
        }
    }
    
    @Override
    public IBinder onBind(Intent mIntent)
    {
        Log.i(TAG, "mIntent =" + mIntent);

        // The binder is created once and the same instance is returned to every client, so all
        // clients share the parsed-message fields and one lock.
        if (callback == null)
        {
            callback = new XMPPServiceBinder();
        }
        
        return callback;
    }
    
    /**
     * Service onStart.
     */
    public void onStart() 
    {       
        Log.d(TAG, "onStart");
    }
    
    /**
     * Service onStartCommand.
     * @param intent intent
     * @param flags int
     * @param startId int
     * @return int 
     */    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        Log.d(TAG, "onStartCommand");
        // Captures the application context each time the service is started; the rest is left to
        // the default Service behaviour.
        mContext = getApplicationContext();
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Binder that the remote XMPP side calls into. Both entry points run on binder threads, not
     * the main thread.
     */
    class XMPPServiceBinder extends IXMPPCallback.Stub
    {           
        // Strips all leading zeros.
        private String clearStartWithZeao(String value)
        {
            // Recurses once per leading '0', so "007" becomes "7" and "000" becomes the empty
            // string.
            return value.startsWith("0") ? clearStartWithZeao(value.substring(1, value.length())) : value;
        }

        private String getKeyCode(String value)
        {
            // The test upper-cases the value, but lastIndexOf below searches the original text.
            // For "0X0A" the marker is at 0, so copying starts at index 3 and the result is "0XA".
            // For "0x1B" the search returns -1, copying starts at 2, and the result is "0X1B".
            if (!value.toUpperCase(Locale.getDefault()).contains("0X"))
            {
                return value;
            }
            return "0X".concat(value.substring(value.lastIndexOf("0X") + 2 + 1, value.length()));
        }

        @Override
        public String xmppConnectionStatus(String strHandler, String strType)
        {
            Log.d(TAG, "entrance of xmppConnectionStatus");

            Log.d(TAG, "xmppHandler is " + xmppHandler + " handler is "
                    + strHandler );
            Log.d(TAG, "getxmpphandler is " + (IPTVAPPActivity.instance == null ? null
                    : IPTVAPPActivity.instance.getIPTVEpg().getXMPPHandler()));

            // A report is rejected only when a handler is already set and differs; otherwise the
            // reported type is stored and SUCCESS returned.
            if (xmppHandler != null && !xmppHandler.equals(strHandler))
            {
                Log.d(TAG, "error, handler is not the same");
                return ERROR;
            }

            connectStatus = strType;
        
            return SUCCESS;
        }



        /**
         * Synchronized because every message overwrites the shared fields action, rootNode,
         * functionType, eventType, showType and pictureURL. Two concurrent binder calls would
         * otherwise mix one message's values into another's dispatch.
         */
        @Override
        public synchronized String xmppMessageArrived(String strHandler, String strFrom, String strName,
                String strXml, String strJson)
        {
            Log.d(TAG, "entrance of xmppMessageArrived");    
            if (IPTVAPPActivity.instance != null
                    && null != IPTVAPPActivity.instance.getIPTVManager())
            {
                // Reset first so that a parse failure cannot leave the previous message's action
                // in place. A body that is not JSON, or that lacks "action", reaches the TVMS
                // branch below.
                action = null;
                try
                {
                    rootNode = new JSONObject(strXml);
                    // getString throws when the key is missing, so the catch also covers valid
                    // JSON without an action.
                    action = rootNode.getString("action");
                }
                catch (JSONException e)
                {
                    Log.d(TAG, "Error, maybe is not a json string");
                }
                
                Log.d(TAG, "action is " + action);
                
                if(null == action)
                {
                    Log.d(TAG,"action is NULL. TVMS ");
					 // The TVMS result is discarded; the caller still gets ERROR.
					 exchangeTVMSData(strXml);
					 return ERROR;
				}
                else if (action.equals("functionCall"))
                {
                    Log.d(TAG, "action is functionCall");
                    try
                    {
                        functionType = rootNode.getString("functionType");
                    }
                    catch (JSONException e)
                    {
                        Log.d(TAG, "Error, maybe is not a json string");
                        return ERROR;
                    }
                    
                    Log.d(TAG, "functionType is " + functionType);
                    
                    // startPlay, toShowChannelList, subscribe and pictureShow relaunch the app
                    // when it is in the background and then forward. trickPlayControl is dropped
                    // instead.
                    if (functionType.equals("startPlay"))
                    {
                        Log.d (TAG, "It is startPlay, background or not");
                        if (IPTVAPPActivity.instance==null)
                        {
                            Log.d (TAG, "instance is null");
                            return ERROR;
                        }
                        else if (!IPTVAPPActivity.instance.isForeGround())
                        {
                            Log.d (TAG, "iptv is background, start iptv");
                            startIptvActivity();
                        }
                        
                        // The whole raw body is forwarded along with the sender and the routing
                        // keys, so the manager reparses the details itself.
                        IPTVAPPActivity.instance.getIPTVManager().exchangeData(HMW_RMC_XMPP_STARTPLAY,strFrom,strXml,action,functionType);
                        return ERROR;

                    }
                    else if (functionType.equals("trickPlayControl"))
                    {
                        Log.d (TAG, "It is trick play");
                        if (IPTVAPPActivity.instance==null)
                        {
                            Log.d (TAG, "instance is null");
                            return ERROR;
                        }
                        else if (!IPTVAPPActivity.instance.isForeGround())
                        {
                            Log.d (TAG, "iptv is background, not respone trickPlay");
                            return ERROR;
                        }
                        IPTVAPPActivity.instance.getIPTVManager().exchangeData(HMW_RMC_XMPP_TRICKPLAYCTL,strFrom,strXml,action,functionType);
                        return ERROR;
                    }
                    else if (functionType.equals("toShowChannelList"))
                    {
                        Log.d (TAG, "show channel list");
                        if (IPTVAPPActivity.instance==null)
                        {
                            Log.d (TAG, "instance is null");
                            return ERROR;
                        }
                        else if (!IPTVAPPActivity.instance.isForeGround())
                        {
                            Log.d (TAG, "iptv is background, start iptv");
                            startIptvActivity();
                        }
                        
                        IPTVAPPActivity.instance.getIPTVManager().exchangeData(HMW_RMC_XMPP_SHOWCHANNELLIST,strFrom,strXml,action,functionType);
                        return ERROR;
                    }
                    else if (functionType.equals("subscribeEvent")
                             ||functionType.equals("unSubscribeEvent"))
                    {
                        Log.d (TAG, "subscribeEvent or unSubscribeEvent");  
                        if (IPTVAPPActivity.instance==null)
                        {
                            Log.d (TAG, "instance is null");
                            return ERROR;
                        }
                        else if (!IPTVAPPActivity.instance.isForeGround())
                        {
                            Log.d (TAG, "iptv is background, start iptv");
                            startIptvActivity();
                        }
   
                        IPTVAPPActivity.instance.getIPTVManager().exchangeData(HMW_RMC_XMPP_SUBSCRIBEEVENT,strFrom,strXml,action,functionType);
                        return ERROR;

                    }
                    else if (functionType.equals("pictureShow"))
                    {
                        Log.d (TAG, "show the picture");
                        try
                        {
							// A pictureShow without showType is rejected before any launch or
							// forward.
							showType = rootNode.getString("showType");
                        }
                        catch (JSONException e)
                        {
                          Log.d (TAG, "not showType");
                          return ERROR;
                        }

                        if (IPTVAPPActivity.instance ==null)
                        {
                            Log.d (TAG, "instance is null");
                            return ERROR;
                        }
                        else if (showType.equals("showStop")||
                                showType.equals("zoomIn")||
                                showType.equals("zoomOut")||
                                showType.equals("rightRotate")||
                                showType.equals ("leftRotate"))
                        {
                            if(!IPTVAPPActivity.instance.isForeGround())
                            {
                                Log.d (TAG, "IPTV is background, no respone the stop, right Rotate, left Rotate, "
                                        		+ " zoomIn and zoomOut operation");
                                return ERROR;
                            }
                        }
                        else if (showType.equals("showNew"))
                        {
                            try
                            {
								pictureURL= rootNode.getString("pictureURL");
                            }
                            catch (JSONException e)
                            {
                               Log.d (TAG, "pictureURL is null");
                               return ERROR;
                            }
                            // getString never returns null, but the check also rejects an empty
                            // URL, for example "pictureURL":"".
                            if (null == pictureURL||pictureURL.equals(""))
                            {
                                Log.d (TAG, "pictureURL is null");
                                return ERROR;
                            }
                        }

                        if (!IPTVAPPActivity.instance.isForeGround())
                        {
                            Log.d (TAG, "iptv is background, start iptv");
                            startIptvActivity();
                        }
                        
                        IPTVAPPActivity.instance.getIPTVManager().exchangeData(HMW_RMC_XMPP_PICTURESHOW,strFrom,strXml,action,functionType);
                        return ERROR;
                       
                    }
                    else if(functionType.equals("remoteControl"))
                    {
                    	Log.d (TAG, "vitural key event");
					    if(IPTVAPPActivity.instance==null)
					    {
						 Log.d (TAG, "instance is null");
						 return ERROR;						
					    }
					    
					    // When the area setting is on, key handling is left to the manager with
					    // code 26. Otherwise the key is injected locally through SystemEventOper.
					    if (AreaSpecialProperties.isSupportRemotecontrolByTMW())
					    {
    					    IPTVAPPActivity.instance.getIPTVManager().exchangeData(HMW_RMC_XMPP_REMOTECTL,strFrom,strXml,action,functionType);
	    				    return ERROR;
					    }
					    else     	
    					{
    				 		// Defaults describe the STBControl case: type "STBControl" and
    				 		// drawable flag 0. The keyCode branch overrides both.
    				 		int keyCode;String type="STBControl";
    						int isDrawable=0;
							// A "keyCode" entry takes priority over "STBControl" when a message
							// carries both.
							if (rootNode.has("keyCode"))
	    					{
	    						String keyName = rootNode.optString("keyCode");
	    						if (TextUtils.isEmpty(keyName))
	    						{
	    							Log.i(TAG, "@sendxmppMessageArrived#this jsonObject is not keyCode attr.");
	    							return ERROR;
	    						}
	    						Log.d(TAG, "remotecontrol keyCode = " + keyName);
	    						// Names are resolved through KeyMessage.keyMap, whose values are
	    						// cast to Integer. An unknown name returns ERROR before anything
	    						// is injected.
	    						if (KeyMessage.keyMap.get(keyName) == null)
	    						{
	    							Log.i(TAG, "@sendxmppMessageArrived#this keyMap no this keycode:" + keyName + ".");
	    							return ERROR;
	    						}
		    					keyCode=(Integer) KeyMessage.keyMap.get(keyName);
		    					Log.d(TAG, "remotecontrol keyCode in map = " + keyCode);
		    					// This branch injects twice: once here with flag 0, and again at
		    					// the shared call below with type "keyCode" and flag 1.
		    					SystemEventOper.keyEventIntoSys("keyCode",keyCode,0,rootNode);
			    				type="keyCode";
				    			isDrawable=1;
							}
					    	else
	    					{
	    						if (!rootNode.has("STBControl"))
	    						{
	    							return ERROR;
	    						}
	    						// Uses the same keyMap as key names, so an STBControl value must
	    						// also be a key of that map; optString yields "" for a missing
	    						// value, which finds no entry.
	    						Integer controlCode=(Integer) KeyMessage.keyMap.get(rootNode.optString("STBControl"));
	    						if (controlCode == null)
	    						{
	    							return ERROR;
	    						}
	    						keyCode=controlCode;
	    					}
			    			
			    			// Reached once by both branches: with type "keyCode" and flag 1 after
			    			// a keyCode message, or "STBControl" and flag 0 otherwise.
			    			SystemEventOper.keyEventIntoSys(type,keyCode,isDrawable,rootNode);
    						return ERROR;
    				    }
                    }
                    else
                    {
                      return ERROR;
                    }
                   
                }
                else if (action.equals("eventInfo"))
                {
                	Log.d(TAG, "action is eventInfo");
                	try
                	{
                		// eventInfo reads eventType, but only setVolume is acted on. Any other
                		// event type falls through to the final ERROR.
                		eventType = rootNode.getString("eventType");
                	}
                	catch (JSONException e)
					{
						Log.d(TAG, "Error, maybe is not a json string");
						return ERROR;
					}
                	
                	Log.d(TAG, "eventType is " + eventType);
                	if (eventType.equals("setVolume"))
                	{
                		Log.d (TAG, "setVolume");  
                        if (IPTVAPPActivity.instance==null)
                        {
                            Log.d (TAG, "instance is null");
                            return ERROR;
                        }
                        
                        // Volume arrives as an event rather than a functionCall, and is forwarded
                        // without relaunching the app.
                        IPTVAPPActivity.instance.getIPTVManager().exchangeData(HMW_RMC_XMPP_SETVOLUME,strFrom,strXml,action,eventType);
                        return ERROR;
                		
                	}
                	
                }
				else if (action.equals ("getAppState"))
				{
					Log.d(TAG, "action is getAppState");
					try
                	{
                		// The stateType value is stored in the eventType field and passed as the
                		// last argument of exchangeData.
                		eventType = rootNode.getString("stateType");
                	}
                	catch (JSONException e)
					{
						Log.d(TAG, "Error, maybe is not a json string");
						return ERROR;
					}
				
					Log.d(TAG, "eventType is " + eventType);
					if (eventType.equals ("playerState"))
					{
						Log.d (TAG, "playerState");  
                        if (IPTVAPPActivity.instance==null)
                        {
                            Log.d (TAG, "instance is null");
                            return ERROR;
                        }
	                }
					else if (eventType.equals ("playerVolume"))
					{
						Log.d (TAG, "playerVolume");  
						if (IPTVAPPActivity.instance==null)
                        {
							Log.d (TAG, "instance is null");
                            return ERROR;
                        }
                		
					 }
					else
					{
						return ERROR;
					}
					// Both playerState and playerVolume share code 27; the stateType passed last
					// distinguishes the query.
					IPTVAPPActivity.instance.getIPTVManager().exchangeData(HMW_RMC_XMPP_GETPLAYSTATE,strFrom,strXml,action,eventType);
					return ERROR;				
				}
                
                
            }
            else
            {
                Log.d(TAG, "iptv not start");
                return ERROR;
            }
            
            // Reached by an unrecognised action and by eventInfo messages other than setVolume.
            return ERROR;
           
       }

        /**
         * Forwards a body with no readable action under code 29, with empty sender, action and
         * function arguments. It is active only when the area enables XMPP TVMS and returns -1
         * otherwise. It dereferences IPTVAPPActivity.instance directly, relying on the caller
         * having already checked it and its manager.
         */
        private int exchangeTVMSData(String strXml) {
		if (AreaSpecialProperties.isSupportXmppTvms()) {
			int xmppMethod = HMW_RMC_XMPP_TVMS;
			Log.d(TAG, "exchangeTVMSData " + strXml);
			int ret = IPTVAPPActivity.instance.getIPTVManager().exchangeData(
					xmppMethod, "", strXml, "", "");

			Log.d(TAG, "exit exchangeTVMSData " + ret);
			return ret;
		} else {
			return -1;
		}
	}
         
    };
}
