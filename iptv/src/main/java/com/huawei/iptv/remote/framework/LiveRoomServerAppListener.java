/*
 * Callback pair letting an app answer queries and receive pushed key/value info.
 */
package com.huawei.iptv.remote.framework;

public abstract interface LiveRoomServerAppListener
{
  public abstract String getInfoFromApp(String appType, String key);

  public abstract void sendInfoToApp(String appType, String key, String value);
}
