/*
 * Forwards strings to Utils.encodeAES and Utils.decodeAES and returns their results unchanged.
 */
package com.huawei.iptv.security.api;

import com.huawei.iptv.security.utils.Utils;

public class SceretApi {

    public static String decode(String src) {
        return Utils.decodeAES(src);

    }

    public static String encode(String src) {
        return Utils.encodeAES(src);
    }

}
