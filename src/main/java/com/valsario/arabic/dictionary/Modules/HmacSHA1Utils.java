/*
 * Both public methods share hmac. It keys HMAC-SHA1 with the UTF-8 bytes of key and signs the
 * UTF-8 bytes of data, giving 20 bytes. The methods differ only in the Base64 alphabet they use.
 */
package com.valsario.arabic.dictionary.Modules;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures: HMAC-SHA1 of the data under the key, in Base64 (URL-safe for query
 * parameters).
 */
public class HmacSHA1Utils {

    private static byte[] hmac(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String getHmacSHA1(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        // NO_WRAP keeps the 28-character result, 20 bytes with one padding '=', on a single line
        // with no trailing newline.
        return Base64.encodeToString(hmac(data, key), Base64.NO_WRAP);
    }

    public static String getHmacSHA1URLSAFE(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        // URL_SAFE swaps '+' and '/' for '-' and '_'; the '=' padding stays.
        return Base64.encodeToString(hmac(data, key), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
