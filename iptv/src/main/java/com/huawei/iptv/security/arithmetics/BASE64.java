/*
 * Adapts the BASE64Encoder and BASE64Decoder helpers to the Arithmetic interface; every key and IV
 * argument is accepted and ignored. Byte overloads do the encoding and decoding, while String
 * overloads convert input with getBytes and pass the byte result through Utils.toHexString.
 */
package com.huawei.iptv.security.arithmetics;

import com.huawei.iptv.security.intf.Arithmetic;
import com.huawei.iptv.security.utils.BASE64Decoder;
import com.huawei.iptv.security.utils.BASE64Encoder;
import com.huawei.iptv.security.utils.Utils;

public class BASE64 implements Arithmetic {

    private static BASE64Encoder encoder = new BASE64Encoder();
    private static BASE64Decoder decoder = new BASE64Decoder();

    public String decrypt(String d) {
        return Utils.toHexString(decrypt(d.getBytes()));
    }

    public String decrypt(String d, byte[] k) {
        return Utils.toHexString(decrypt(d.getBytes(), k));
    }

    public byte[] decrypt(byte[] d) {
        // Any decoding exception is caught and reported as a null result.
        try {
            return decoder.decodeBuffer2ByteArray(new String(d));
        } catch (Exception e) {
            return null;
        }

    }

    public byte[] decrypt(byte[] d, byte[] k) {
        return decrypt(d);
    }

    public byte[] decrypt(byte[] d, byte[] k, byte[] i) {
        return decrypt(d);
    }

    public String encrypt(String d) {
        return Utils.toHexString(encrypt(d.getBytes()));
    }

    public String encrypt(String d, byte[] k) {
        return Utils.toHexString(encrypt(d.getBytes(), k));
    }

    public byte[] encrypt(byte[] d) {
        // The encoded text comes back as default-charset bytes, which AES turns back into a
        // String.
        return encoder.encode(d).getBytes();
    }

    public byte[] encrypt(byte[] d, byte[] k) {
        return encrypt(d);

    }

    public byte[] encrypt(byte[] d, byte[] k, byte[] i) {
        return encrypt(d);
    }
}
