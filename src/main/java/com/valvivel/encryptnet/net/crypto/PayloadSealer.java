package com.valvivel.encryptnet.net.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;

/**
 * The protocol's own encoding of what goes to and comes from the app server.
 *
 * <p>Sealed text: {@code <carried key> "." <Base64 NO_WRAP of (iv[16] || ciphertext)>}, where the
 * ciphertext is AES/CBC/PKCS5Padding of the UTF-8 plain text under the AES-256 key
 * SHA-256(UTF-8 of the key string), and iv is 16 random bytes.
 * <ul>
 * <li>{@link #seal} with an empty key makes a fresh key (32 lowercase hex characters) and carries it
 * in front of the dot, so the receiver opens the text without knowing it beforehand. With a given
 * key nothing is carried (the text starts with the dot): the receiver must already know the key.
 * <li>{@link #open} uses the given key, or the carried key when the given one is empty.
 * </ul>
 * The client seals the Authorization parameters (key1) and the request body (key2) with fresh keys;
 * a release-build answer is sealed with the key string key1 + key2 (see RequestConfig and
 * JsonResponseBodyConverter). A server opens both with {@code open(text, "")}, takes the keys with
 * {@link #keyOf}, and seals its answer with {@code seal(answer, key1 + key2)}.
 *
 * <p>The key travels with the data, so this is an encoding, not secrecy. No key or secret is built
 * in.
 */
public class PayloadSealer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return first: the sealed text; second: the key it was sealed with (the given key, or the
     * fresh one when the given key is empty)
     */
    public static Pair<String, String> seal(String plain, String key) {
        boolean fresh = key == null || key.isEmpty();
        String usedKey = fresh ? newKey() : key;
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(usedKey), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(UTF_8));
            byte[] data = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, data, 0, iv.length);
            System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
            String sealed = (fresh ? usedKey : "") + "." + Base64.encodeToString(data, Base64.NO_WRAP);
            return new Pair<>(sealed, usedKey);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("seal failed", e);
        }
    }

    /**
     * @param key the key the text was sealed with; empty to use the key the text carries
     * @throws IllegalArgumentException if the text is not sealed text or does not open with the key
     */
    public static String open(String sealed, String key) {
        int dot = sealed.indexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("not sealed text");
        }
        String usedKey = key == null || key.isEmpty() ? sealed.substring(0, dot) : key;
        if (usedKey.isEmpty()) {
            throw new IllegalArgumentException("no key to open sealed text");
        }
        byte[] data = Base64.decode(sealed.substring(dot + 1), Base64.NO_WRAP);
        if (data.length <= 16) {
            throw new IllegalArgumentException("sealed text too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, aesKey(usedKey), new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
            return new String(cipher.doFinal(data, 16, data.length - 16), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("sealed text does not open with this key", e);
        }
    }

    /**
     * The key a sealed text carries (empty if it was sealed with a given key). For the receiving
     * side, which seals its answer with the keys of the request.
     */
    public static String keyOf(String sealed) {
        int dot = sealed.indexOf('.');
        return dot < 0 ? "" : sealed.substring(0, dot);
    }

    private static String newKey() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder(32);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    private static SecretKeySpec aesKey(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8)), "AES");
    }
}
