/*
 * Decodes Base64 text with Android's decoder and turns its IllegalArgumentException on malformed
 * input into a checked IOException.
 */
package com.huawei.iptv.security.utils;

import android.util.Base64;

import java.io.IOException;

public class BASE64Decoder {

    public byte[] decodeBuffer2ByteArray(String s) throws IOException {
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
