/*
 * Computes HmacMD5 over the UTF-8 bytes of a string, keyed by another string's UTF-8 bytes. The
 * result is either returned as Base64 text or compared with a Base64 value. Both public methods go
 * through signOnceWithCredential and turn any exception into false or null after printing it.
 */
package com.valsario.arabic.dictionary.Modules;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * <b>HmacMD5 签名与校验.</b>
 */

public class CompareLoginHmacMD5String {

    private static final String TAG = "CompareLoginHmacMD5String.";

    /**
     * 对比传入的hmacmd5string和本地计算的结果
     *
     * @param data       被签名的字符串
     * @param hmacString Base64编码的hmacmd5string
     * @param key        用作HmacMD5密钥的内容
     * @return 是否相同
     */
    public static boolean compareLoginHmacMD5(final String data,
                                              final String hmacString,
                                              final String key) {

        // Malformed Base64 makes decode throw, which gives false. An empty or null key also ends
        // here as false.
        try {


            byte[] hmac = signOnceWithCredential(data, key.getBytes(Charset.forName("UTF-8")));
            // Arrays.equals is false on any length difference, such as an empty decode.
            return Arrays.equals(hmac, Base64.decode(hmacString, Base64.DEFAULT));

        } catch (Exception e) {

            e.printStackTrace();
        }
        return  false;
    }

    public static String getBase64String(final String data,
                                         final String key) {

        try {

            // With DEFAULT flags Android appends a trailing newline, so text compared against this
            // output must allow for it.
            return Base64.encodeToString(signOnceWithCredential(data, key.getBytes(Charset.forName("UTF-8"))), Base64.DEFAULT);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    private static byte[] signOnceWithCredential(String token, byte[] key) throws InvalidKeyException {

        try {

            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            // The key bytes can be zeroed right after init because SecretKeySpec keeps its own
            // copy. Only the array built by the caller is cleared.
            Arrays.fill(key, (byte) 0);

            return mac.doFinal(token.getBytes(Charset.forName("UTF-8")));

        } catch (NoSuchAlgorithmException e) {
            // A missing HmacMD5 provider becomes an unchecked exception, which the callers' catch
            // still turns into false or null.
            throw new RuntimeException(e);
        }
    }



}
