/*
 * Implements Arithmetic with javax.crypto AES. Byte overloads run the cipher directly; String
 * overloads add a text layer through the BASE64 class, encrypting then encoding, or decoding then
 * decrypting. Overloads without a key argument use the static RAW key, which every constructor
 * call replaces and all instances share. Cipher failures are caught and returned as null.
 */
package com.huawei.iptv.security.arithmetics;

import com.huawei.iptv.security.intf.Arithmetic;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * There are two AES modes. ---- AES ----(ECB mode) CBC need parts. so, here is ECB mode as AES.
 */
public class AES implements Arithmetic {

    /**
     * 0. get a key
     */
    private static byte[] RAW = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Shared by all instances for the text layer of the String overloads.
     */
    private static BASE64 base = new BASE64();

    public AES() {
        // the key actually used is the MD5 digest of the key seed
        MD5 md5 = new MD5();
        RAW = md5.encrypt("AES_KEY_SEED_PLACEHOLDER".getBytes());
    }

    public String decrypt(String d) {
        if (d == null) {
            byte[] ret = decrypt(base.decrypt("".getBytes()));
            return new String(ret);
        }
        byte[] ret = decrypt(base.decrypt(d.getBytes()));
        return new String(ret);
    }

    public String decrypt(String d, byte[] k) {
        byte[] ret = decrypt(base.decrypt(d.getBytes(), k));
        return new String(ret);
    }

    public byte[] decrypt(byte[] d) {
        return decrypt(d, RAW);
    }

    public byte[] decrypt(byte[] d, byte[] k) {
        return decrypt(d, k, null);
    }

    /**
     * A null IV selects the provider's default "AES" transformation; otherwise CBC with PKCS5
     * padding is used and the IV must be 16 bytes. Keys must be 16, 24 or 32 bytes; a bad key or
     * IV makes init throw, and the catch turns that into null.
     */
    public byte[] decrypt(byte[] d, byte[] k, byte[] i) {

        SecretKeySpec contentKey = new SecretKeySpec(k, "AES");
        Cipher cipher;
        try {
            if (i == null) {
                cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, contentKey);
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, contentKey, new IvParameterSpec(i));
            }

            return cipher.doFinal(d);
        } catch (Exception e) {
            return null;
        }
    }

    public String encrypt(String d) {
        // A null input is handled as an empty string rather than failing in getBytes.
        if (d == null) {
            return encrypt("", RAW);
        }
        return encrypt(d, RAW);
    }

    /**
     * Encrypts the platform-default-charset bytes of d, then encodes the ciphertext so it can
     * travel as text.
     */
    public String encrypt(String d, byte[] k) {
        byte[] ret = encrypt(d.getBytes(), k);
        return new String(base.encrypt(ret));
    }

    public byte[] encrypt(byte[] d) {
        return encrypt(d, RAW);
    }

    public byte[] encrypt(byte[] d, byte[] k) {
        return encrypt(d, k, null);
    }

    /**
     * Same mode selection as the three-argument decrypt, so a round trip needs the same key and
     * the same IV, or null for both.
     */
    public byte[] encrypt(byte[] d, byte[] k, byte[] i) {

        SecretKeySpec contentKey = new SecretKeySpec(k, "AES");
        Cipher cipher;
        try {
            if (i == null) {
                cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, contentKey);
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, contentKey, new IvParameterSpec(i));
            }

            return cipher.doFinal(d);
        } catch (Exception e) {
            return null;
        }
    }
}
