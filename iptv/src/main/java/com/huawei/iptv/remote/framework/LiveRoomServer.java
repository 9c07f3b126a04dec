/*
 * Serves as the base type and lazy shared-instance holder for a live-room server whose concrete
 * class is LiveRoomServerImpl. getInstance creates that instance once under a class-wide lock and,
 * on every later call, passes the new context and handler to updateInstanceParameter instead of
 * building another. The remaining abstract methods register and deregister listener types, manage
 * app types and send info to a mobile device.
 */
package com.huawei.iptv.remote.framework;

import android.content.Context;
import android.os.Handler;

public abstract class LiveRoomServer
{
  /**
   * Mode identifiers numbered 1 to 4; nothing in this class reads them.
   */
  public static final int MODE_3G = 4;
  public static final int MODE_BLUE_TOOTH = 3;
  public static final int MODE_FE = 1;
  public static final int MODE_INFRAED_RAY = 2;
  public static final int MSG_INPUT_TEXT = 0;
  /**
   * The one shared instance; it is read and written only inside the class lock in getInstance.
   */
  private static LiveRoomServerImpl mLiveRoomServerImpl;

  /**
   * Returns null only when no instance exists yet and context is null; a first call with a null
   * context therefore creates nothing, and a later call with a non-null context creates the
   * instance.
   */
  public static LiveRoomServerImpl getInstance(Context context, Handler handler)
  {
    synchronized (LiveRoomServer.class)
    {
      if (mLiveRoomServerImpl == null)
      {
        if (context == null)
          return null;
        mLiveRoomServerImpl = new LiveRoomServerImpl(context, handler);
        return mLiveRoomServerImpl;
      }
      // an existing instance is reused with the new context and handler
      mLiveRoomServerImpl.updateInstanceParameter(context, handler);
      return mLiveRoomServerImpl;
    }
  }

  public abstract void deregisterAppListner();

  public abstract void deregisterIptvListner();

  public abstract void deregisterOttListner();

  public abstract void deregisterTextListner();

  public abstract void deregisterVoiceControlListner();

  public abstract void registerAppListner(LiveRoomServerAppListener listener);

  public abstract void registerIptvListner(LiveRoomServerIptvListener listener);

  public abstract void registerOttListner(LiveRoomServerOttListener listener);

  public abstract void registerTextListner(LiveRoomServerTextListener listener);

  public abstract void registerVoiceControlListner(LiveRoomServerVoiceControlListener listener);

  public abstract void release();

  public abstract void removeAllAppType();

  public abstract void removeAppType(String appType);

  public abstract void sendInfoToMobile(String appType, String key, String value);

  public abstract void setAppType(String appType);

  public abstract void setDebug(boolean debug);

  /**
   * getInstance calls this each time it returns an instance that already exists.
   */
  public abstract void updateInstanceParameter(Context context, Handler handler);
}
