/*
 * Two constants, failure then success, so failure has ordinal 0.
 */
package com.huawei.iptv.stb;

public enum WifiStateEnum {
    WIFI_S_FAIL, WIFI_S_SUCCESS
}
