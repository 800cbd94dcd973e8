/*
 * A single shared instance wraps a disk LRU cache for downloaded video data. init must run before
 * any other call, because it stores the Context and opens the static cache that isCached,
 * getInputStream and cache all read. cache hands the download to DownloadUtil, which writes into
 * slot 0 of an entry, and getInputStream later reads that same slot.
 */
package com.cydetec.common.vr.util;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;
import com.cydetec.common.vr.filecache.DownloadUtil;
import com.cydetec.common.vr.log.VrLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class VideoCacheUtils {
    private Context context;
    /**
     * Static and null until init opens it successfully; if opening fails it keeps its earlier
     * value.
     */
    private static DiskLruCache diskLruCache;
    private static VideoCacheUtils videoCacheUtils = new VideoCacheUtils();

    private VideoCacheUtils() {
    }

    public void init(Context context) {
        this.context = context;
        try {
            // App version 1 and one value per entry. The size limit is 100 * 1024 * 1024 =
            // 104,857,600 bytes. Opening with a different app version makes DiskLruCache throw
            // away the existing entries.
            diskLruCache = DiskLruCache.open(getCacheDir(), 1, 1, 100 * 1024 * 1024);
        } catch (IOException e) {
            VrLog.d(e, "%s open disk fail", VrLog.VIDEO_CACHE);
            e.printStackTrace();
        }
    }

    public static VideoCacheUtils get() {
        return videoCacheUtils;
    }

    /**
     * Only a published entry yields a snapshot. It is closed at once so it does not hold open file
     * streams. An IOException counts as not cached. The key must fit DiskLruCache's key pattern
     * (lowercase letters, digits, '_' and '-'), or get throws IllegalArgumentException, which is
     * not caught here.
     */
    public boolean isCached(String key) {
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                snapshot.close();
                return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;

        }
    }

    public InputStream getInputStream(String key) {
        // When the key is missing, get returns null and the NullPointerException is caught, so
        // this returns null. The snapshot is not closed here, so the caller owns the stream and
        // should close it.
        InputStream is = null;
        try {
            is = diskLruCache.get(key).getInputStream(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Stores under key at value index 0, the slot getInputStream reads. downloadListener may be
     * null, in which case progress and results are dropped.
     */
    public void cache(String key, String url, final DownloadListener downloadListener) {
        DownloadUtil.get().download(key, url, diskLruCache, 0, new DownloadUtil.OnDownloadListener() {

            @Override
            public void onDownloadSuccess() {
                if (downloadListener != null) {
                    downloadListener.onSuccess();
                }
            }

            @Override
            public void onDownloading(int progress) {
                if (downloadListener != null) {
                    downloadListener.onLoading(progress);
                }
            }

            @Override
            public void onDownloadFailed() {
                if (downloadListener != null) {
                    downloadListener.onFailed();
                }
            }
        });
    }


    /**
     * Reads context, so it works only after init has set it; init assigns context before calling
     * this.
     */
    private File getCacheDir() {
        File file = new File(context.getCacheDir(), "videoCache");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }


    public interface DownloadListener {
        void onSuccess();

        void onLoading(int progress);

        void onFailed();
    }
}
