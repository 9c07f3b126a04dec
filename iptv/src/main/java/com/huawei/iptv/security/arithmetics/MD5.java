/*
 * Computes MD5 digests through one MessageDigest shared by all instances. Only the encrypt
 * overloads do work, ignoring any key or IV argument; the decrypt overloads return null or an
 * empty array without reading their input.
 */
package com.huawei.iptv.security.arithmetics;

import com.huawei.iptv.security.intf.Arithmetic;
import com.huawei.iptv.security.utils.Utils;

import java.security.MessageDigest;

public class MD5 implements Arithmetic {

    private static MessageDigest messageDigest;

    static {
        // If MD5 is unavailable the field is left null, and encrypt then returns null because the
        // NullPointerException from update is caught.
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            messageDigest = null;
        }

    }

    public String decrypt(String d) {
        return null;
    }

    public String decrypt(String d, byte[] k) {
        return null;
    }

    public byte[] decrypt(byte[] d) {
        return new byte[0];
    }

    public byte[] decrypt(byte[] d, byte[] k) {
        return new byte[0];
    }

    public byte[] decrypt(byte[] d, byte[] k, byte[] i) {
        return new byte[0];
    }

    public String encrypt(String d) {
        return Utils.toHexString(encrypt(d.getBytes()));
    }

    public String encrypt(String d, byte[] k) {
        return Utils.toHexString(encrypt(d.getBytes(), k));
    }

    public byte[] encrypt(byte[] d) {
        try {
            messageDigest.update(d);
            // digest() resets the digest, so each call hashes only its own input and yields a
            // 16-byte array.
            return messageDigest.digest();
        } catch (Exception e) {
            return null;
        }

    }

    public byte[] encrypt(byte[] d, byte[] k) {
        return encrypt(d);

    }

    public byte[] encrypt(byte[] d, byte[] k, byte[] i) {
        return encrypt(d);
    }

}
