/*
 * Serves WebView GET requests for cacheable resources from an OkHttp disk cache instead of letting
 * WebView fetch them. interceptor decides eligibility: the URL must be http(s) and either match
 * the configured cache tag or equal one of the six faces of the first panorama. interceptRequest
 * rewrites the URL with dealWithUrl, allows max_time seconds of staleness and wraps the body in a
 * WebResourceResponse. A network interceptor replaces Cache-Control on successful responses so
 * OkHttp stores them for max_time. setCacheSetting swaps the volatile setting and fragment config,
 * while the client and cache directory stay fixed for the object's life.
 */
package com.cydetec.common.vr.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.google.gson.Gson;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.cache.config.CacheFragmentConfig;
import com.cydetec.common.vr.dao.VrCacheConfig;
import com.cydetec.common.vr.log.VrLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用带磁盘缓存的 OkHttpClient 代替 WebView 请求可缓存的资源：
 * 带缓存标志（cache_tag）的 URL，或配置里全景图的六面图。
 */
public class WebViewCacheInterceptor implements ResourceInterceptor {

    /**
     * Fallback cache size in megabytes, used when the config's max_size is zero or negative.
     */
    private static final int DEFAULT_MAX_SIZE_MB = 300;

    private final Context mContext;
    private final OkHttpClient mHttpClient;
    /**
     * Replaced whole by setCacheSetting. Every read takes the current reference, so a new setting
     * applies to the next request.
     */
    private volatile CacheSettingBean mCacheSetting;
    private volatile CacheFragmentConfig mFragmentConfig;

    /**
     * cacheSetting and its config must be non-null. The cache size is fixed here and later
     * settings never resize it: max_size 0 gives 300 * 1024 * 1024 = 314572800 bytes.
     */
    WebViewCacheInterceptor(Context context, CacheSettingBean cacheSetting) {
        mContext = context.getApplicationContext();
        setCacheSetting(cacheSetting);
        int maxSize = cacheSetting.getConfig().getMax_size() > 0
                ? cacheSetting.getConfig().getMax_size() : DEFAULT_MAX_SIZE_MB;
        // The directory is always named after DEFAULT_CACHE_TAG, even when the config supplies
        // another tag, so the on-disk location does not follow settings.
        File dir = new File(mContext.getCacheDir(), CacheFragmentConfig.DEFAULT_CACHE_TAG);
        mHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(dir, maxSize * 1024L * 1024L))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // 预取、解码与 WebView 请求都按去掉缓存标志的 URL 存取缓存
                        Request request = chain.request();
                        // Runs before OkHttp's cache lookup, so the rewritten URL, not the
                        // caller's, becomes the cache key.
                        return chain.proceed(request.newBuilder().url(mFragmentConfig.dealWithUrl(request.url().toString())).build());
                    }
                })
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // 服务端的缓存头不算数，按配置的 max_time 存盘
                        Response response = chain.proceed(chain.request());
                        // Unsuccessful responses keep their original headers and are not given the
                        // forced lifetime.
                        if (!response.isSuccessful()) {
                            return response;
                        }
                        return response.newBuilder()
                                .removeHeader("Pragma")
                                .header("Cache-Control", "public, max-age=" + getMaxTime())
                                .build();
                    }
                })
                .build();
    }

    /**
     * Falls back to DEFAULT_CACHE_TAG when the tag object is null or its android value is null or
     * empty.
     */
    void setCacheSetting(CacheSettingBean cacheSetting) {
        CacheSettingBean.ConfigBean.CacheTagBean tag = cacheSetting.getConfig().getCache_tag();
        mFragmentConfig = new CacheFragmentConfig(tag == null || TextUtils.isEmpty(tag.getAndroid())
                ? CacheFragmentConfig.DEFAULT_CACHE_TAG : tag.getAndroid());
        mCacheSetting = cacheSetting;
    }

    CacheSettingBean getCacheSetting() {
        return mCacheSetting;
    }

    OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Read from the current setting on every call. A new setting therefore changes both the stored
     * max-age and the staleness accepted by later requests.
     */
    private long getMaxTime() {
        return mCacheSetting.getConfig().getMax_time();
    }

    /**
     * 入口点位的六面图：配置里全景列表的第一项
     */
    public CacheSettingBean.DataBean.CacheBean.PanoramaBean.ListBean getPanoramaData() {
        // Returns null at any missing level instead of throwing; callers treat null as "no
        // panorama to match or prefetch".
        CacheSettingBean.DataBean data = mCacheSetting.getData();
        if (data == null || data.getCache() == null || data.getCache().getPanorama() == null) {
            return null;
        }
        List<CacheSettingBean.DataBean.CacheBean.PanoramaBean.ListBean> list = data.getCache().getPanorama().getList();
        // Only the first list entry is used; later panoramas are neither matched nor prefetched
        // here.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public CacheSettingBean.DataBean.InitialBean getInitialBean() {
        CacheSettingBean.DataBean data = mCacheSetting.getData();
        return data == null ? null : data.getInitial();
    }

    @Override
    public boolean interceptor(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return false;
        }
        return mFragmentConfig.canCache(url) || isPanoramaFace(url);
    }

    private boolean isPanoramaFace(String url) {
        CacheSettingBean.DataBean.CacheBean.PanoramaBean.ListBean faces = getPanoramaData();
        // Uses exact string equality: a face URL with a different query string fails this test,
        // though canCache may still accept it.
        return faces != null && (url.equals(faces.getLeft()) || url.equals(faces.getRight())
                || url.equals(faces.getBack()) || url.equals(faces.getFront())
                || url.equals(faces.getUp()) || url.equals(faces.getDown()));
    }

    WebResourceResponse interceptRequest(WebResourceRequest request) {
        // Only GET is served from the cache; any other method returns null so WebView performs the
        // request itself.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }

    WebResourceResponse interceptRequest(String url) {
        return interceptRequest(url, null);
    }

    /**
     * Returns null whenever WebView should load the URL itself: the URL is not eligible, the
     * response is not 2xx, or an IOException occurs.
     */
    private WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        if (!interceptor(url)) {
            return null;
        }
        Request.Builder builder = new Request.Builder().url(mFragmentConfig.dealWithUrl(url));
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces earlier values, so each header name is sent once.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        // maxStale lets a cached copy be used up to max_time seconds past its expiry. The long
        // value is capped at Integer.MAX_VALUE before the int cast, so 3600 stays 3600 and an
        // overly large value cannot wrap to a negative.
        builder.cacheControl(new CacheControl.Builder().maxStale((int) Math.min(getMaxTime(), Integer.MAX_VALUE),
                TimeUnit.SECONDS).build());
        try {
            // execute() blocks the calling thread until the cache or the network answers.
            Response response = mHttpClient.newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            // networkResponse is null only when the body came entirely from the cache.
            CacheWebViewLog.d(String.format("%s from %s", url, response.networkResponse() == null ? "cache" : "server"));
            MediaType type = response.body().contentType();
            // MIME comes from Content-Type and falls back to a guess from the URL extension. For
            // example, a .png URL with no Content-Type gives image/png.
            String mime = type != null ? type.type() + "/" + type.subtype()
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            String encoding = type != null && type.charset() != null ? type.charset().name() : null;
            // The open body stream is handed to WebView unread, and the response is not closed on
            // this path, so reading the stream is left to WebView.
            WebResourceResponse resourceResponse = new WebResourceResponse(mime, encoding, response.body().byteStream());
            Map<String, String> responseHeaders = new HashMap<>();
            // Keeps one value per header name, because Response.header returns only the last
            // value.
            for (String name : response.headers().names()) {
                responseHeaders.put(name, response.header(name));
            }
            resourceResponse.setResponseHeaders(responseHeaders);
            return resourceResponse;
        } catch (IOException e) {
            VrLog.d("%s interceptRequest error %s %s", VrLog.TAG_CACHE, url, e.getMessage());
            return null;
        }
    }

    /**
     * 把入口点位的六面图拉进缓存，成功后把配置存库，供下次打开时 native 渲染
     */
    void cachePanoramas() {
        CacheSettingBean.DataBean.CacheBean.PanoramaBean.ListBean faces = getPanoramaData();
        // The callback serializes this local snapshot, so a setCacheSetting call during the fetch
        // does not change what gets stored.
        final CacheSettingBean setting = mCacheSetting;
        // Requires a panorama entry and a non-empty work_code, because the stored record is keyed
        // by work_code. getData() is non-null here, since faces came from it.
        if (faces == null || TextUtils.isEmpty(setting.getData().getWork_code())) {
            VrLog.d("%s cachePanoramas no panorama", VrLog.TAG_CACHE);
            return;
        }
        Map<String, String> urls = new HashMap<>();
        urls.put("left", faces.getLeft());
        urls.put("right", faces.getRight());
        urls.put("back", faces.getBack());
        urls.put("front", faces.getFront());
        urls.put("up", faces.getUp());
        urls.put("down", faces.getDown());
        // A cube needs all six faces; if any face URL is null, the prefetch is skipped without a
        // log entry.
        if (urls.containsValue(null)) {
            return;
        }
        // Runs CacheTask on the shared AsyncTask pool so that several prefetches can overlap. Only
        // a true result leads to the database write below.
        new CacheTask(mHttpClient, new CacheTask.TaskCallBack() {
            @Override
            public void onPostExecute(boolean result) {
                if (!result) {
                    return;
                }
                // 按 URL 中的 work_code 和 pano_index 存库（入口点位 pano_index 为空）
                CacheSettingBean.DataBean data = setting.getData();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] json = new Gson().toJson(setting).getBytes();
                VrBaseInProcess.getDbUtils().saveVrCacheConfig(new VrCacheConfig(null, data.getWork_code(), data.getPano_index(), json));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
    }

    /**
     * Each value is rewritten with dealWithUrl before fetching, so the stored entries match what
     * interceptRequest will request later. The map keys are kept, and no eligibility check is
     * applied.
     */
    void prepareCacheUrlWithCallBack(Map<String, String> urls, CacheTask.TaskCallBack callBack) {
        Map<String, String> cacheUrls = new HashMap<>();
        for (Map.Entry<String, String> entry : urls.entrySet()) {
            cacheUrls.put(entry.getKey(), mFragmentConfig.dealWithUrl(entry.getValue()));
        }
        new CacheTask(mHttpClient, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cacheUrls);
    }
}
