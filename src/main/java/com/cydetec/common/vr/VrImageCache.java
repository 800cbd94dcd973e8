/*
 * A process-wide singleton that holds decoded bitmaps keyed by URL in an LRU cache capped at
 * twelve entries. Callers put bitmaps directly, and on a miss get() asks the cache's create hook,
 * which, only when the true-request flag is set, reads the URL from the shared OkHttp client's
 * disk cache without touching the network and decodes it at screen size. Bitmaps pushed out by
 * overflow or by clear() are recycled as they leave.
 */
package com.cydetec.common.vr;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.ScreenUtil;
import com.cydetec.common.vr.util.TextureHelper;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VrImageCache {
    private static final String TAG = "VrImageCache";
    private static VrImageCache INSTANCE = new VrImageCache();
    private LruCache<String, Bitmap> mCache;
    /**
     * When false, create returns null at once, so a miss in get() yields null with no HTTP lookup.
     */
    private boolean mTrueRequest;
    public void setTrueRequest(boolean trueRequest) {
        mTrueRequest = trueRequest;
    }

    private VrImageCache(){
        final int maxBitmapCount = 12 ;// max number of bitmaps
        mCache = new LruCache<String, Bitmap>(maxBitmapCount) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counting each entry as 1 makes maxSize an entry count, not bytes: with 12, the
                // thirteenth put evicts the least recently used bitmap whatever its pixel size.
                return 1; // each bitmap counts as one entry
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                    Bitmap newValue) {
                // Only evictions (overflow or evictAll in clear) recycle; overwriting a key with
                // put arrives with evicted false, so the old bitmap is left alone.
                if (evicted && oldValue != null){
                    oldValue.recycle();
                    VrLog.d("%s %s entryRemove key %s", VrLog.TAG_CACHE,TAG, key);
                }
            }

            @Override
            public void resize(int maxSize) {
                super.resize(maxSize);
                VrLog.d("%s %s resize %s", VrLog.TAG_CACHE,TAG, maxSize);
            }

            @Override
            public void trimToSize(int maxSize) {
                super.trimToSize(maxSize);
                VrLog.d("%s %s trimToSize %s", VrLog.TAG_CACHE,TAG, maxSize);
            }

            @Override
            protected Bitmap create(String key) {
                if (!mTrueRequest) {
                    return null;
                }
                Request.Builder builder = new Request.Builder().url(key);
                // onlyIfCached makes OkHttp answer from its cache alone; an uncached URL comes
                // back as an unsuccessful response and is rejected below.
                CacheControl forceCache = new CacheControl.Builder()
                        .onlyIfCached()
                        .build();
                Request request = builder.cacheControl(forceCache).build();
                try {
                    OkHttpClient httpClient =
                            WebViewCacheInterceptorInst.getInstance().getHttpClient();
                    // Without the interceptor's client there is no cache to read, so the miss
                    // stays null.
                    if (httpClient == null){
                        VrLog.d("%s httpClient is null",
                                VrLog.TAG_CACHE);
                        return null;
                    }

                    Response response = httpClient.newCall(request).execute();
                    if (!response.isSuccessful()){
                        response.close();
                        return null;
                    }

                    // Width and height come from the VrBase context, falling back to the
                    // VrBaseInProcess context when the first reports 0.
                    int screenWidth = ScreenUtil.getScreenWidth(VrBase.getApplicationContext());
                    if (screenWidth == 0) screenWidth = ScreenUtil.getScreenWidth(
                            VrBaseInProcess.getApplicationContext());
                    int screenHeight = ScreenUtil.getScreenHeight(VrBase.getApplicationContext());
                    if (screenHeight == 0) screenHeight = ScreenUtil.getScreenHeight(
                            VrBaseInProcess.getApplicationContext());
                    // The response body is decoded against the screen size.
                    Bitmap bitmap = TextureHelper.produceBitMapByResponse(response, screenWidth, screenHeight);
                    VrLog.d("%s %s 从okhttp 缓存中获取 success %s %s %s", VrLog.TAG_CACHE,TAG,
                            bitmap != null, bitmap == null ? "null" : bitmap.getAllocationByteCount(), key);
                    return bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An IOException from the call leaves the miss unfilled.
                return null;
            }
        };
    }

    public static VrImageCache getInstance(){
        return INSTANCE;
    }

    @Nullable
    public Bitmap get(String key){
        return mCache.get(key);
    }

    public void put(@NonNull String key ,@NonNull Bitmap bitmap){
        mCache.put(key, bitmap);
    }

    public void clear(){
        mCache.evictAll();
    }
}
