/*
 * Turns a base64 string, optionally carrying a data-URI prefix, into a Bitmap.
 */
package com.cydetec.common.vr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageUtils {

    /**
     * base64 字符串转图片，可带 "data:image/png;base64," 前缀；解码失败返回 null
     */
    public static Bitmap base64ToBitmap(String base64String) {
        // Only input that starts with "data:" is cut at the first comma, and other input is
        // decoded whole; the argument must not be null, because this line runs before the try.
        String data = base64String.startsWith("data:") ? base64String.substring(base64String.indexOf(',') + 1) : base64String;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // Gives null both for malformed base64, which is caught below, and for bytes that do
            // not decode to an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
