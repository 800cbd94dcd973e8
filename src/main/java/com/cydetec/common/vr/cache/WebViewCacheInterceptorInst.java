/*
 * Process-wide holder that creates the cache interceptor on the first valid config and forwards
 * calls to it. Until a valid initConfig, every forwarding method returns null or does nothing,
 * except prepareCacheUrlWithCallBack, which reports failure to its callback. Interception also
 * needs the enabled flag: each valid initConfig overwrites it from android_cache_enable, and
 * setCacheEnabled can toggle it.
 */
package com.cydetec.common.vr.cache;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.google.gson.Gson;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.log.VrLog;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * WebView 资源缓存入口（单例），具体工作交给 {@link WebViewCacheInterceptor}
 */
public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private volatile WebViewCacheInterceptor mInterceptor;
    private volatile boolean mCacheEnabled;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two first-time callers cannot both build an interceptor. Later calls keep
     * the same client and cache directory and only swap the setting.
     */
    public synchronized void initConfig(Context context, CacheSettingBean cacheSettingBean) {
        // A null setting or one without a config is ignored, leaving any earlier interceptor and
        // flag unchanged.
        if (cacheSettingBean == null || cacheSettingBean.getConfig() == null) {
            VrLog.d("%s initConfig without config", VrLog.TAG_CACHE);
            return;
        }
        if (mInterceptor == null) {
            mInterceptor = new WebViewCacheInterceptor(context, cacheSettingBean);
        } else {
            mInterceptor.setCacheSetting(cacheSettingBean);
        }
        mCacheEnabled = cacheSettingBean.getConfig().isAndroid_cache_enable();
    }

    public void initConfig(String source, Context context) {
        CacheSettingBean cacheSettingBean = null;
        try {
            // Malformed JSON is logged and becomes null, which the other overload then ignores.
            cacheSettingBean = new Gson().fromJson(source, CacheSettingBean.class);
        } catch (Exception e) {
            VrLog.d("%s initConfig parse error %s", VrLog.TAG_CACHE, e.getMessage());
        }
        initConfig(context, cacheSettingBean);
    }

    public void cachePanoramas() {
        if (mInterceptor != null) {
            mInterceptor.cachePanoramas();
        }
    }

    public CacheSettingBean getCacheSetting() {
        return mInterceptor == null ? null : mInterceptor.getCacheSetting();
    }

    public WebViewCacheInterceptor getInterceptor() {
        return mInterceptor;
    }

    public OkHttpClient getHttpClient() {
        return mInterceptor == null ? null : mInterceptor.getHttpClient();
    }

    public boolean isCacheEnabled() {
        // Enabling before the first valid config still reports false here, so the interceptRequest
        // methods return null.
        return mCacheEnabled && mInterceptor != null;
    }

    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return isCacheEnabled() ? mInterceptor.interceptRequest(request) : null;
    }

    public WebResourceResponse interceptRequest(String url) {
        return isCacheEnabled() ? mInterceptor.interceptRequest(url) : null;
    }

    public void prepareCacheUrlWithCallBack(Map<String, String> urls, CacheTask.TaskCallBack callBack) {
        if (mInterceptor == null) {
            if (callBack != null) {
                // Here the callback runs on the caller's thread before this method returns.
                callBack.onPostExecute(false);
            }
            return;
        }
        mInterceptor.prepareCacheUrlWithCallBack(urls, callBack);
    }
}
