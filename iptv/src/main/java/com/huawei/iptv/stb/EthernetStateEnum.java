/*
 * Two constants, failure then success, so failure has ordinal 0.
 */
package com.huawei.iptv.stb;

public enum EthernetStateEnum {
    ETHERNET_S_FAIL, ETHERNET_S_SUCCESS
}
