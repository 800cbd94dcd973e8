/*
 * Builds an authorization value by signing the request method, the URL and, when a body map is
 * given, a CRC32 of its key-sorted, form-encoded body. The pairs are sorted by key and
 * concatenated, then signed through EncryptUtils' HMAC-SHA256 helper. The key is the uppercase MD5
 * of uid, the app secret and a seconds timestamp. The result is Base64 of uid, signature and
 * timestamp joined by colons.
 */
package com.cydetec.common.vr.rtc.net;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cydetec.common.vr.base.VrBase;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class RtcSignUtils {
    public static String getAuthorization(String uid, Map<String, Object> values, String url, String method) {
        // Current time in whole seconds, used both in the signing key and in the returned value so
        // the two carry the same number.
        long expire = System.currentTimeMillis() / 1000;
        String signature = calculateSignature(uid, expire, url, method, values);
        // Example: uid u1, signature ABC and time 100 give the Base64 of "u1:ABC:100".
        return base64_encode(uid + ":" + signature + ":" + expire);
    }

    private static String base64_encode(String encode) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return new String(android.util.Base64.encode(encode.getBytes(), android.util.Base64.NO_WRAP));
    }

    private static String calculateSignature(String uid, long expire, @NonNull String url,
                                             @NonNull String method, Map<String, Object> values) {
        LinkedHashMap<String, Object> stringObjectMap = new LinkedHashMap<>();
        stringObjectMap.put("method", method.toUpperCase());
        stringObjectMap.put("url", url);
        // A null or empty body adds no body_crc32 entry, so only method and url are signed.
        if (values != null && values.size() > 0) {
            LinkedHashMap<String, Object> signurl = ksort(values);
            stringObjectMap.put("body_crc32", crc32(http_build_query(signurl)));
        }
        String[] market = new String[stringObjectMap.size()];
        String[] marketKeys = new String[stringObjectMap.size()];

        int h = 0;
        for (String s : stringObjectMap.keySet()) {
            marketKeys[h] = s;
            h++;
        }

        // Sorting puts the keys in body_crc32, method, url order whatever the insertion order was.
        Arrays.sort(marketKeys);

        for (int i = 0; i < marketKeys.length; i++) {
            // Example: POST to /a with body checksum 42 gives body_crc32=42, method=POST and
            // url=/a, which implode joins without separators into body_crc32=42method=POSTurl=/a.
            market[i] = marketKeys[i] + "=" + stringObjectMap.get(marketKeys[i]);
        }
        try {

            return EncryptUtils.encryptHmacSHA256ToString(implode(market), md5(uid + VrBase.getAppSecret() + expire).toUpperCase()).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any signing failure yields an empty signature instead of an exception, so a header value
        // is still produced.
        return "";

    }

    private static String implode(@NonNull String[] market) {
        StringBuilder marketResult = new StringBuilder();
        for (String m : market) {
            marketResult.append(m);
        }
        Log.d("sssssimplode", marketResult.toString());
        return marketResult.toString();
    }

    private static String md5(String text) {
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes(StandardCharsets.UTF_8));
            byte[] b = md.digest();

            int i;

            StringBuffer buf = new StringBuffer();

            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed in Java, so adding 256 maps -128..-1 to 128..255, and the zero
                // pad below 16 keeps each byte at two lowercase hex digits.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private static long crc32(String source) {
        CRC32 crc32 = new CRC32();
        crc32.reset();
        // getBytes uses the platform default charset; getValue returns the unsigned 32-bit
        // checksum as a long.
        crc32.update(source.getBytes());
        return crc32.getValue();
    }

    private static String http_build_query(Map<String, Object> array) {
        String reString = "";
        try {
            for (Map.Entry<String, Object> entry : array.entrySet()) {
                String key = URLEncoder.encode(entry.getKey(), "UTF-8");
                // Keys and values are URL-encoded as UTF-8 form data, so a space becomes a plus
                // sign.
                String value = URLEncoder.encode(entry.getValue().toString(), "UTF-8");
                reString += key + "=" + value + "&";
            }

            // Drops the trailing ampersand; the only caller passes a non-empty map, so the string
            // is not empty here.
            reString = reString.substring(0, reString.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reString;
    }

    private static LinkedHashMap<String, Object> ksort(@NonNull Map<String, Object> array) {
        String[] keys = new String[array.size()];
        int k = 0;
        LinkedHashMap<String, Object> signurl = new LinkedHashMap<>();
        for (String s : array.keySet()) {
            keys[k] = s;
            k++;
        }

        Arrays.sort(keys);

        int j = keys.length;
        for (int i = 0; i < j; i++) {
            Object o = array.get(keys[i]);
            // Null values become empty strings so http_build_query can call toString on every
            // value.
            if (o == null) o = "";
            signurl.put(keys[i], o);
        }
        return signurl;
    }
}
