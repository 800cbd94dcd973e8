/*
 * Computes an HMAC-SHA256 of a UTF-8 string with a UTF-8 key and returns it as lowercase hex.
 */
package com.cydetec.common.vr.rtc.net;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    /**
     * HmacSHA256 加密, 返回小写十六进制字符串
     */
    public static String encryptHmacSHA256ToString(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] bytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending, and %02x pads each byte
            // to two digits, so the 32-byte MAC becomes 64 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
