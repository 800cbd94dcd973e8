/*
 * Process-wide downloader that fetches a URL asynchronously with one shared OkHttpClient and
 * streams the body into value index of a DiskLruCache entry. Progress, success and failure go to
 * the listener on OkHttp's callback thread, not the caller's thread. An entry is committed and the
 * cache journal flushed before success is reported; an IOException aborts an open edit and reports
 * failure.
 */
package com.cydetec.common.vr.filecache;

import com.cydetec.common.vr.log.VrLog;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 用 okhttp 把文件下载进 DiskLruCache
 */
public class DownloadUtil {
    private static final DownloadUtil sInstance = new DownloadUtil();

    private final OkHttpClient mClient = new OkHttpClient();

    private DownloadUtil() {
    }

    public static DownloadUtil get() {
        return sInstance;
    }

    /**
     * @param key   DiskLruCache 的 key
     * @param index 写入条目的第几个值
     */
    public void download(final String key, String url, final DiskLruCache diskLruCache, final int index,
                         final OnDownloadListener listener) {
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                VrLog.d(e, "%s download fail %s", VrLog.VIDEO_CACHE, key);
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                DiskLruCache.Editor editor = null;
                try {
                    ResponseBody body = response.body();
                    // edit returns null when the entry is already being edited, and that case is
                    // treated as a failure below.
                    editor = diskLruCache.edit(key);
                    if (!response.isSuccessful() || body == null || editor == null) {
                        throw new IOException("download fail code = " + response.code() + " key = " + key);
                    }
                    // contentLength is -1 when the size is unknown, and then no progress is
                    // reported.
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    InputStream is = body.byteStream();
                    OutputStream os = editor.newOutputStream(index);
                    try {
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Computed in long before the cast: 8192 of 40960 bytes gives
                                // 819200 / 40960 = 20 percent.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    } finally {
                        os.close();
                    }
                    editor.commit();
                    // Clearing the editor after commit keeps the catch block from aborting an
                    // entry that is already committed, for example when flush fails.
                    editor = null;
                    diskLruCache.flush();
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    VrLog.d(e, "%s download fail %s", VrLog.VIDEO_CACHE, key);
                    if (editor != null) {
                        try {
                            editor.abort();
                        } catch (IOException ignored) {
                        }
                    }
                    listener.onDownloadFailed();
                } finally {
                    // Closing the response in finally releases the connection on both the success
                    // and the failure path.
                    response.close();
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
