/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 lowercase hex digits.
 */
package com.valsario.arabic.dictionary.Modules;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lowercase hex digits.
 */
public class MD5Utils {

    public static String MD5(String text) {
        try {
            // String.valueOf turns null into "null", so MD5(null) hashes those four letters
            // instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes the byte unsigned, so -1 prints as "ff"; %02x pads 0x0a to "0a",
                // keeping 32 digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
