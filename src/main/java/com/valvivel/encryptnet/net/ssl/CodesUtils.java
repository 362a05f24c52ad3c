/*
 * Decodes and decrypts payloads made of a 16-byte IV, 32 bytes that are skipped, and then AES-CBC
 * ciphertext, and also provides HMAC-SHA256 and hex helpers. decrypt turns the text into bytes
 * with base64Decode or fromHex, chosen by EncodeType. It then slices out the IV and the ciphertext
 * and passes them to aesDecrypt together with the UTF-8 bytes of the key. Failures are printed
 * rather than thrown, so callers must check for a null result.
 */
package com.valvivel.encryptnet.net.ssl;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CodesUtils {
    public static String decrypt(String ciphertext, String key, EncodeType type) {
        try {
            byte[] data;
            if (type == EncodeType.BASE_64) {
                data = CodesUtils.base64Decode(ciphertext);
            } else {
                data = CodesUtils.fromHex(ciphertext);
            }
            // 前16字节为IV，48字节之后为密文
            if (data.length < 48) {
                return null;
            }
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            byte[] encryptData = Arrays.copyOfRange(data, 48, data.length);
            // AES accepts only 16, 24 or 32-byte keys; any other length makes aesDecrypt return
            // null.
            byte[] decryptData = CodesUtils.aesDecrypt(key.getBytes("utf-8"), iv, encryptData);
            if (decryptData != null) {
                // The plaintext is decoded with the platform default charset, not the explicit
                // UTF-8 used for the key.
                return new String(decryptData);
            }
        } catch (IndexOutOfBoundsException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * NO_WRAP decoding; on malformed input Base64.decode throws IllegalArgumentException, which
     * decrypt does not catch.
     */
    public static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /**
     * Returns the unpadded plaintext, or null on any cipher error; a wrong key or IV usually shows
     * up as BadPaddingException. The IV must be 16 bytes, and the key length selects AES-128, 192
     * or 256.
     */
    public static byte[] aesDecrypt(byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the 32-byte HMAC-SHA256 of the UTF-8 bytes of data, keyed by the UTF-8 bytes of key,
     * or null on error.
     */
    public static byte[] hmacSha256(String key, String data) {
        try {
            // 根据sha256算法生成密钥
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA256");
            // 实例化Mac
            Mac mac = Mac.getInstance("HmacSHA256");
            // 初始化Mac
            mac.init(secretKey);
            // 生成摘要
            return mac.doFinal(data.getBytes("utf-8"));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces two lowercase hex digits per byte. Masking with 0xFF removes sign extension, so
     * byte -1 becomes "ff", and byte 10 gives "a", which is padded to "0a".
     */
    public static String toHex(byte[] data) {
        StringBuilder hmac = new StringBuilder();
        for (byte b : data) {
            String temp = Integer.toHexString((b & 0xFF));
            if (temp.length() == 1) {
                hmac.append("0");
            }
            hmac.append(temp);
        }
        return hmac.toString();
    }

    /**
     * Each character pair is parsed as base 16, and an odd trailing character is dropped: "0aF"
     * gives [10], "ff" gives 255, stored as -1. An empty string gives an empty array.
     */
    public static byte[] fromHex(String str) {
        int len = str.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return data;
    }

    /**
     * Chooses the text decoding in decrypt; any value other than BASE_64 is treated as hex.
     */
    public enum EncodeType {
        BASE_64,
        HEX
    }
}
