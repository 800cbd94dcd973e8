/*
 * Decodes an OkHttp response body into a Bitmap in two steps. It first reads only the image bounds
 * to pick a power-of-two inSampleSize, then decodes the same byte array again at that scale.
 */
package com.cydetec.common.vr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class TextureHelper {

    /**
     * 把响应体解码成贴图：按 2 的幂缩小到不小于 width x height（保持比例），读完关闭响应。
     * width/height 不大于 0 时按原图解码；响应为空或无法解码返回 null
     */
    public static Bitmap produceBitMapByResponse(Response response, int width, int height) throws IOException {
        try {
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            byte[] bytes = body.bytes();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sampleSize = 1;
            if (width > 0 && height > 0) {
                // The loop keeps doubling while the next halving still covers the target. For a
                // 4000x3000 image and a 1000x700 target: 2000x1500 passes and 1000x750 passes, so
                // the size is 4; 500x375 fails. Undecodable bytes leave outWidth at -1, so the
                // loop never runs.
                while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } finally {
            response.close();
        }
    }
}
