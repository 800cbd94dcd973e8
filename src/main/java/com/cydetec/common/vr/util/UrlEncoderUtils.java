/*
 * Detects and decodes percent-encoded text. hasUrlEncoded looks for '%' followed by two hex
 * digits, and urlDecode falls back to the input when decoding fails.
 */
package com.cydetec.common.vr.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlEncoderUtils {

    /**
     * 是否含有 url 编码（%XX）
     */
    public static boolean hasUrlEncoded(String str) {
        if (str == null) {
            return false;
        }
        // The bound i + 2 < length keeps charAt(i + 2) in range. For "ab%2" (length 4), i only
        // takes 0 and 1, so a truncated escape at the end is not counted.
        for (int i = 0; i + 2 < str.length(); i++) {
            if (str.charAt(i) == '%' && isHex(str.charAt(i + 1)) && isHex(str.charAt(i + 2))) {
                return true;
            }
        }
        return false;
    }

    /**
     * url decode（UTF-8），无法解码时原样返回
     */
    public static String urlDecode(String str) {
        try {
            // URLDecoder also turns '+' into a space. Malformed escapes such as "%zz" throw
            // IllegalArgumentException, which gives back the input.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
