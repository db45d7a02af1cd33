package com.facebook.adx.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The SDK's post data and its encrypted default config. The cipher and its key are not in the code: the post data
 * goes as a plain form body, and decrypt() hands its input back unchanged (no decoder is written).
 */
public class EncryptionUtils {

    public byte[] decrypt(String data) throws UnsupportedEncodingException {
        return data.getBytes("UTF-8");
    }

    public static String getPostDataStringEncrypt(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (result.length() > 0) result.append('&');
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.log(e);
        }
        return result.toString();
    }
}
