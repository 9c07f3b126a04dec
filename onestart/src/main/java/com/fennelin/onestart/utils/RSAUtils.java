/*
 * Performs RSA encryption, decryption, signing and signature checks, taking keys from the two
 * static Base64 fields at each call, so whatever those fields hold at that moment is the key used.
 * Encrypt parses publicKeyServer as X.509 and Decrypt parses priKeyClient as PKCS#8, and both pass
 * the work to RSABlockUtils' block methods. signFromClient signs with the client key, while
 * verifyFromServer and verifySHA256 check signatures against the server key; verifySHA256 goes
 * through the general verify method. The generate*Key helpers strip '-' header lines,
 * Base64-decode the text and parse it, returning null when parsing fails.
 */
package com.fennelin.onestart.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA加密解密工具类
 */

public final class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static final String KEY_ALGORITHM = "RSA";
    /**
     * Used by both signFromClient and verifyFromServer, so a signature made on one side checks out
     * on the other only if both use this algorithm.
     */
    public static final String SIGNATURE_ALGORITHM = "SHA256WithRSA";
    public static final String ENCODE_ALGORITHM = "SHA-256";



    /**
     * Base64 PKCS#8 private key text read by Decrypt and signFromClient; it is public and not
     * final, so code can replace it before either call.
     */
    public static String priKeyClient = "YOUR_CLIENT_PRIVATE_KEY";
    /**
     * Base64 X.509 public key text read by Encrypt, verifyFromServer and verifySHA256.
     */
    public static String publicKeyServer = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAky3b7NOvk8Qxm4SgTMz9IC2BM2HlO+emOEl2sw6YPbPfQnKRE8IyxmpeRjAPsEkX+bX0IHnBBxG7n5Oh0DJPElHc5Si7AxoN1Ch2ASOOUumsYX/l6OhjRhkAMDB3xYd0J1w0AdqZdR8Q+J7a6JSDq9kMDo245PJ7bX6bHOqDd0/xPD5/SXRhtd5I1kg6tcLzwH40NHfbIl/aMBLctMqCP0FbNBMTmdURugOAyc8IxjdFmciK/k13aRc8cpIup2hyTe/YJiMiIzp3ki4MjAW580uFH8eE9vihxae1pfbVm3p9Z8zlzKFmjheByNRcWtxSsRP5tkqBG6GoXK6YouLh5wIDAQAB";

    private RSAUtils() {
    }

    // 公钥加密
    public static String Encrypt(String plainTxt) throws Exception {
        // Base64.DEFAULT decoding accepts the line breaks found in wrapped key text.
        byte[] decoded = Base64.decode(publicKeyServer.getBytes(), Base64.DEFAULT);
        RSAPublicKey pubKey = (RSAPublicKey)KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decoded));

        // The plaintext is turned into bytes with the platform default charset, while Decrypt
        // decodes its result as UTF-8. DEFAULT encoding wraps the output at 76 characters and ends
        // it with a newline, unlike the single-line NO_WRAP text from signFromClient.
        return new String(Base64.encode(RSABlockUtils.encryptWithPublicKeyBlock(plainTxt.getBytes(), pubKey), Base64.DEFAULT), StandardCharsets.UTF_8);
    }


    // 私钥解密
    public static String Decrypt(String encryptedText) throws Exception {
        byte[] encryptedData = Base64.decode(encryptedText.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        byte[] keyBytes = Base64.decode(priKeyClient, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        // Unlike generatePrivateKey(String), this line does not strip '-' header lines and has no
        // X.509 fallback.
        PrivateKey privateK = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));// PKCS#8(非对称加密标准语法规范)
        // The decrypted bytes are read as UTF-8, which pairs with text that was UTF-8 before it
        // was encrypted.
        return new String(RSABlockUtils.decryptWithKeyBlock(encryptedData, (RSAPrivateKey) privateK), StandardCharsets.UTF_8);
    }

    //  签名
    public  static String signFromClient(String unSignedStr) throws Exception {
        // 计算签名：SHA256withRSA
        final RSAPrivateKey privKey = generatePrivateKey(priKeyClient);
        // A new Signature object on each call, so no signing state is shared between calls.
        final Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(privKey);
        signature.update(unSignedStr.getBytes("UTF-8"));
        byte[] sign = signature.sign();


        // NO_WRAP keeps the signature on a single line with no trailing newline.
        return Base64.encodeToString(sign, Base64.NO_WRAP);
    }

    /**
     * 校验服务器的签名是否正确
     */
    public static boolean verifyFromServer(String unSignStr, String signStr) throws Exception {

        // generatePublicKey returns null instead of throwing if the key bytes do not parse.
        RSAPublicKey pubKey = generatePublicKey(publicKeyServer);

        byte[] sign = Base64.decode(signStr, Base64.NO_WRAP);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(pubKey);
        signature.update(unSignStr.getBytes("UTF-8"));

        // Returns false when the signature does not match the UTF-8 bytes of unSignStr.
        return signature.verify(sign);
    }

    /**
     * Same check as verifyFromServer, but signTxt is decoded with DEFAULT and every exception,
     * including a bad key or bad Base64, becomes false.
     */
    public static boolean verifySHA256(String plainTxt, String secretTxt) {
        try {
            PublicKey publicK =generatePublicKey(publicKeyServer);

            return verify(plainTxt.getBytes(StandardCharsets.UTF_8), (RSAPublicKey) publicK, Base64.decode(secretTxt, Base64.DEFAULT), "SHA256withRSA");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * encodingType is a Signature algorithm name. Empty or null data and a null key throw
     * IllegalArgumentException before any signature work starts.
     */
    public static boolean verify(byte[] srcData, RSAPublicKey rsaPublicKey, byte[] sign, String encodingType) throws Exception {
        if (srcData != null && srcData.length != 0) {
            if (rsaPublicKey == null) {
                throw new IllegalArgumentException("public key is null");
            } else {
                Signature signature = Signature.getInstance(encodingType);
                signature.initVerify(rsaPublicKey);
                signature.update(srcData);
                return signature.verify(sign);
            }
        } else {
            throw new IllegalArgumentException("data is empty");
        }
    }
    
    /**
     * <p>
     * 生成公钥
     * </p>
     *
     * @param keyBytes
     *            X.509编码的公钥
     * @return RSAPublicKey
     */
    public static RSAPublicKey generatePublicKey(byte[] keyBytes) {
        // Null or empty input returns null and no KeyFactory is created.
        if (keyBytes == null || keyBytes.length == 0) {
            return null;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            KeySpec spec = new X509EncodedKeySpec(keyBytes);
            return (RSAPublicKey) keyFactory.generatePublic(spec);
        } catch (Exception e) {
            // Any parse failure turns into null, so callers must check the result before use.
            return null;
        }
    }

    /**
     * <p>
     * 生成公钥
     * </p>
     *
     * @param key
     *            Base64编码的公钥
     * @return RSAPublicKey
     */
    public static RSAPublicKey generatePublicKey(String key) {
        key = ignoreIdentifier(key);
        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.DEFAULT);
        if (keyBytes == null) {
            return null;
        }
        // Passes the decoded bytes to the byte[] overload, which does the parsing and the
        // null-on-failure handling.
        return generatePublicKey(keyBytes);
    }

    /**
     * <p>
     * 生成私钥
     * </p>
     *
     * @param keyBytes
     *            PKCS#8编码的私钥
     * @return RSAPrivateKey
     */
    public static RSAPrivateKey generatePrivateKey(byte[] keyBytes) {
        if (keyBytes == null || keyBytes.length == 0) {
            return null;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            KeySpec spec;
            try {
                // PKCS#8 is tried first, and only an InvalidKeySpecException moves on to the X.509
                // spec below.
                spec = new PKCS8EncodedKeySpec(keyBytes);
                return (RSAPrivateKey) keyFactory.generatePrivate(spec);
            } catch (InvalidKeySpecException ex) {
                spec = new X509EncodedKeySpec(keyBytes);
                return (RSAPrivateKey) keyFactory.generatePrivate(spec);
            }
        } catch (Exception e) {
            // Errors in either attempt, including a failed fallback, end as null.
            return null;
        }
    }

    /**
     * <p>
     * 生成私钥
     * </p>
     *
     * @param key
     *            Base64编码的私钥
     * @return RSAPrivateKey
     */
    public static RSAPrivateKey generatePrivateKey(String key) {
        key = ignoreIdentifier(key);
        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.DEFAULT);
        if (keyBytes == null) {
            return null;
        }
        return generatePrivateKey(keyBytes);
    }



    // 去掉以'-'开头的标识行
    private static String ignoreIdentifier(String key) {
        // Splits on '\n' only. For "-----BEGIN X-----\nABC\n-----END X-----", only "ABC" survives,
        // and the result is "ABC\n".
        String[] strings = key.split("\n");
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            char c = s.charAt(0);
            if (c != '-') {
                sb.append(s).append('\n');
            }
        }
        return sb.toString();
    }
}
