/*
 * Encrypts or decrypts byte arrays longer than one RSA block. It cuts them into chunks, runs each
 * chunk through doFinal on a single PKCS1 cipher, and concatenates the outputs.
 */
package com.fennelin.onestart.utils;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * RSA 分段加密解密（PKCS1Padding 每段最多 密钥字节数 - 11）
 */
public final class RSABlockUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSABlockUtils() {
    }

    public static byte[] encryptWithPublicKeyBlock(byte[] data, RSAPublicKey key) throws Exception {
        // Padding takes 11 bytes, so with a 2048-bit key (256 bytes) each block encrypts 245 input
        // bytes and outputs 256.
        return doFinalBlock(Cipher.ENCRYPT_MODE, data, key, keyBytes(key) - 11);
    }

    public static byte[] decryptWithKeyBlock(byte[] data, RSAPrivateKey key) throws Exception {
        // Every ciphertext block is one full key length, so decryption reads key-sized chunks.
        return doFinalBlock(Cipher.DECRYPT_MODE, data, key, keyBytes(key));
    }

    private static int keyBytes(RSAKey key) {
        // Rounds bits up to whole bytes: (2048 + 7) / 8 = 256.
        return (key.getModulus().bitLength() + 7) / 8;
    }

    private static byte[] doFinalBlock(int mode, byte[] data, Key key, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty input skips the loop and returns an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
