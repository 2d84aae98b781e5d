/*
 * Encrypts and decrypts the stored access token. encrypt takes raw bytes and returns Base64 of a
 * fresh IV followed by the cipher text; decrypt splits that layout back apart. Both derive the key
 * again on every call from the package name, so any value written by this package reads back.
 * Failures return an empty string instead of throwing.
 */
package com.samsung.android.penup.internal.session;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the access token kept in the "session" preferences: AES in CBC mode, with a key made
 * from the application's package name and a random IV stored before the cipher text, all in
 * Base64.
 */
public class SessionUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int KEY_LENGTH = 16;

    private SessionUtil() {
    }

    /**
     * Returns "" if the cipher is unavailable, so no token is kept.
     */
    public static String encrypt(Context context, byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call makes two encryptions of the same token differ.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);

            // The layout is 16 IV bytes, then the cipher text. A 20-byte token pads to 32 bytes,
            // so 48 bytes are stored, which is 64 Base64 characters.
            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" for an empty or unreadable value, which the session takes as no token.
     */
    public static String decrypt(Context context, String data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        try {
            byte[] stored = Base64.decode(data, Base64.NO_WRAP);
            // Padding always yields at least one 16-byte block, so a real value is at least 32
            // bytes; 16 bytes or fewer cannot hold both the IV and the cipher text.
            if (stored.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(stored, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
            // The bytes are read back as UTF-8, so the round trip restores the text only when
            // encrypt was given UTF-8 bytes.
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first 16 bytes of the SHA-256 of the package name: an AES-128 key.
     */
    private static SecretKeySpec getKey(Context context) throws GeneralSecurityException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, KEY_LENGTH, "AES");
    }
}
