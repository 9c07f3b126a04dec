/*
 * Encodes bytes as Base64 on one line, because NO_WRAP suppresses line breaks.
 */
package com.huawei.iptv.security.utils;

import android.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] b) {
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }
}
