/*
 * Prefetches a batch of URLs on a background thread with the supplied OkHttpClient. Each
 * successful body is read in full so the client's cache can store it, and the same URL is then
 * passed to VrImageCache. The batch stops at the first failure, and each finished key is published
 * as progress. onPostExecute hands the overall result to the optional callback once, then drops
 * its references.
 */
package com.cydetec.common.vr.cache;

import android.os.AsyncTask;

import com.cydetec.common.vr.VrImageCache;
import com.cydetec.common.vr.log.VrLog;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CacheTask extends AsyncTask<Map<String, String>, String, Boolean> {

    private OkHttpClient mHttpClient;
    private TaskCallBack mTaskCallBack;


    public CacheTask(OkHttpClient client, TaskCallBack taskCallBack) {
        this.mHttpClient = client;
        this.mTaskCallBack = taskCallBack;
    }

    public CacheTask(OkHttpClient client) {
        this.mHttpClient = client;

    }

    private CacheTask() {
    }

    @Override
    protected Boolean doInBackground(Map<String, String>... maps) {
        // Only maps[0] is used, and any further maps passed to execute are ignored. Each key
        // serves only as a progress label; its value is the URL to fetch.
        Map<String, String> cacheMap = maps[0];
        Set<String> cacheSet = cacheMap.keySet();
        for (String key : cacheSet) {
            String url = cacheMap.get(key);
            Request.Builder builder = new Request.Builder()
                    .url(url);
            Request request = builder.build();
            try {
                Response response = mHttpClient.newCall(request).execute();
                boolean isSuccess = response.isSuccessful();
                CacheWebViewLog.d(String.format("isSuccessful: %s isSuccessful: %b", url, isSuccess));
                VrLog.d("%s cacheTask success = %s url = %s", VrLog.TAG_CACHE, isSuccess, url);
                // A response that is not successful closes and ends the whole batch with false, so
                // the remaining entries are never fetched.
                if (isSuccess) {
                    // 读取完整响应体，使其写入缓存
                    response.body().string();
                    Response cacheResponse = response.cacheResponse();
                    if (cacheResponse != null) {// 缓存命中
                        CacheWebViewLog.d(String.format("from cache: %s", url));
                    } else {
                        CacheWebViewLog.d(String.format("from server: %s", url));
                    }
                    VrImageCache.getInstance().setTrueRequest(true);
                    VrImageCache.getInstance().get(url);
                    publishProgress(key);
                } else {
                    response.close();
                    return false;
                }
            } catch (IOException e) {
                VrLog.d("%s cacheTask error %s", VrLog.TAG_CACHE, e.getMessage());
                CacheWebViewLog.d(String.format("CacheTask fail: %s", url));
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        CacheWebViewLog.d(String.format("CacheTask onProgressUpdate: %s", values[0]));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        CacheWebViewLog.d(String.format("CacheTask onPostExecute: %b", success));
        // The callback and the client are cleared after delivery, so the callback fires at most
        // once and the finished task keeps neither alive.
        if (mTaskCallBack != null) {
            mTaskCallBack.onPostExecute(success);
            mTaskCallBack = null;
        }
        mHttpClient = null;
    }

    public interface TaskCallBack {
        void onPostExecute(boolean result);
    }
}
