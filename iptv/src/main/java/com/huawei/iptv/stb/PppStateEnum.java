/*
 * Two constants, failure then success, so failure has ordinal 0.
 */
package com.huawei.iptv.stb;

public enum PppStateEnum {
    PPP_S_FAIL, PPP_S_SUCCESS
}
