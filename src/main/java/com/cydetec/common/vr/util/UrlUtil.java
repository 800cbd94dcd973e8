/*
 * Builds and parses URL query strings. dealWith decodes a page-supplied parameter string if it
 * holds percent escapes and inserts it into the query ahead of any fragment. getUrlParams splits
 * the query into a map without decoding.
 */
package com.cydetec.common.vr.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

    /**
     * 把页面传入的参数串（htmlUrlString，形如 "a=1&b=2"，可带 url 编码）拼到 url 的 query 中，
     * 放在 # 之前；参数串为空时返回原 url
     */
    public static String dealWith(String url, String htmlString) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(htmlString)) {
            return url;
        }
        String params = UrlEncoderUtils.hasUrlEncoded(htmlString) ? UrlEncoderUtils.urlDecode(htmlString) : htmlString;
        // All leading separators are stripped, so "?&a=1" becomes "a=1". A string made only of
        // separators returns the url unchanged.
        while (params.startsWith("?") || params.startsWith("&")) {
            params = params.substring(1);
        }
        if (params.isEmpty()) {
            return url;
        }
        int hashIndex = url.indexOf('#');
        String base = hashIndex >= 0 ? url.substring(0, hashIndex) : url;
        String fragment = hashIndex >= 0 ? url.substring(hashIndex) : "";
        String separator = !base.contains("?") ? "?" : (base.endsWith("?") || base.endsWith("&") ? "" : "&");
        return base + separator + params + fragment;
    }

    /**
     * 解析 url 的 query 参数（# 之前），没有参数返回空 map
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        // split drops trailing empty pieces, and empty pairs are skipped. A key without '=' maps
        // to "", and a repeated key keeps its last value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
