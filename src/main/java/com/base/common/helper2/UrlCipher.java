/*
 * Turns a Base64 string into text by DES-decrypting it with a key fixed in the code; the config
 * fetch uses it to get its URL.
 */
package com.base.common.helper2;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class UrlCipher {
    public static String decryptDes(String encrypedPwdStr) {
        try {
            String key = "abcd1234";
            DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);

            // Decodes Base64 first, then decrypts with DES; the resulting bytes become a String in
            // the platform default charset. Any failure, including bad Base64 or padding, returns
            // the input unchanged.
            byte[] encrypedWithoutB64 = Base64.decode(encrypedPwdStr, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainTextPwdBytes = cipher.doFinal(encrypedWithoutB64);

            return new String(plainTextPwdBytes);
        } catch (Exception e) {
            return encrypedPwdStr;
        }
    }
}
