/*
 * Pairs each decrypt overload with a matching encrypt overload, over either strings or byte
 * arrays, each taking zero to two extra byte-array arguments.
 */
package com.huawei.iptv.security.intf;

public interface Arithmetic {

    String decrypt(String d);

    String decrypt(String d, byte[] k);

    byte[] decrypt(byte[] d);

    byte[] decrypt(byte[] d, byte[] k);

    byte[] decrypt(byte[] d, byte[] k, byte[] i);

    String encrypt(String d);

    String encrypt(String d, byte[] k);

    byte[] encrypt(byte[] d);

    byte[] encrypt(byte[] d, byte[] k);

    byte[] encrypt(byte[] d, byte[] k, byte[] i);
}
