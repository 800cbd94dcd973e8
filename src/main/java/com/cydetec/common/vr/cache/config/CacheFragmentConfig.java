/*
 * Recognizes URLs marked for caching by a query parameter named after the configured tag, and
 * strips that marker out; dealWithUrl edits a URL only after canCache finds the marker.
 */
package com.cydetec.common.vr.cache.config;

import android.net.Uri;
import android.text.TextUtils;

import com.cydetec.common.vr.cache.CacheWebViewLog;

import java.util.HashSet;

/**
 * 拦截资源无后缀名又需缓存配置
 * 添加到此处的标志在拦截过滤默认URL标志当资源缓存处理
 * 无后缀资源提前定义好缓存标志追加在资源请求URL最后面<br/>
 * 如：.../abc.html?realseeproxycache<br/>
 * 如果此URL最终没有{@code cacheTag}的{@code cacheContent}存在则不会作为默认资源处理
 */
public class CacheFragmentConfig {

    public static final String DEFAULT_CACHE_TAG = "realseeproxycache";
    public static final String W_TAG = "?";
    public static final String AND_TAG = "&";
    public static final String REPLACE_CONTENT = "";
    private final String mCacheTag;

    public CacheFragmentConfig(String cacheTag) {
        mCacheTag = cacheTag;
    }

    private static void add(HashSet set, String s) {
        if (TextUtils.isEmpty(s)) return;
        set.add(s.replace(".", "").toLowerCase().trim());
    }


    private static void remove(HashSet set, String s) {
        if (TextUtils.isEmpty(s)) return;
        set.remove(s.replace(".", "").toLowerCase().trim());
    }

    public boolean canCache(String url) {
        if (TextUtils.isEmpty(url)) return false;
        // Lowercasing first means a tag containing uppercase letters never matches.
        url = url.toLowerCase().trim();
        Uri uri = Uri.parse(url);
        String cacheTag = null;
        try {
            // Opaque URIs make this throw; they are logged and treated as not cacheable.
            cacheTag = uri.getQueryParameter(mCacheTag);
        } catch (UnsupportedOperationException e) {
            CacheWebViewLog.d(String.format("UnsupportedOperationException error:%s  url: %s"
                    , e.getLocalizedMessage(), url));
            //不做抛出处理，在不支持的环境下走默认缓存逻辑
        }
        // A bare marker such as ?realseeproxycache has an empty value, not null, so it still
        // counts.
        if (cacheTag != null) return true;
        return false;
    }

    public String dealWithUrl(String url) {
        if (canCache(url)) {
            // Order matters: a lone marker drops with its ?, so a.html?realseeproxycache becomes
            // a.html; a leading marker drops with its trailing &, so ?realseeproxycache&x=1
            // becomes ?x=1.
            if (url.endsWith(W_TAG + mCacheTag)) {
                url = url.replace(W_TAG + mCacheTag, REPLACE_CONTENT);
            } else if (url.contains(W_TAG + mCacheTag)) {
                url = url.replace(mCacheTag + AND_TAG, REPLACE_CONTENT);
            } else if (url.contains(AND_TAG + mCacheTag)) {
                // A later marker drops with its preceding &, so ?x=1&realseeproxycache becomes
                // ?x=1.
                url = url.replace(AND_TAG + mCacheTag, REPLACE_CONTENT);
            }
        }
        return url;
    }
}
