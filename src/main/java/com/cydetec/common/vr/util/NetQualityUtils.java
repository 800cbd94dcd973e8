/*
 * Estimates download speed in KB/s by timing one asynchronous OkHttp GET and stores the latest
 * result in a static field that getDownSpeed reads. The value is only updated after the callback
 * runs, so reading it straight after netCheck returns the previous result, or 0 if no check has
 * finished yet or the last one failed.
 */
package com.cydetec.common.vr.util;

import com.cydetec.common.vr.log.VrLog;

import java.io.IOException;
import java.text.NumberFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络测速工具
 */
public class NetQualityUtils {

    private static OkHttpClient mClient = new OkHttpClient();
    /**
     * Reused for every check; each call replaces its url before building.
     */
    private static Request.Builder mBuilder = new Request.Builder();
    private static double mDownLoadSpeed = 0;

    public static void netCheck(final String url) {
        if (url == null) return;

        final Request request = mBuilder
                .url(url)
                .build();

        final long startTime = System.currentTimeMillis();
        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mDownLoadSpeed = 0;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Elapsed milliseconds are taken when onResponse starts, before the body is read.
                double costTime = (System.currentTimeMillis() - startTime);
                int length = response.body().bytes().length;
                // Example: 512000 bytes in 2000 ms gives 500 KB / 2 s = 250 KB/s.
                mDownLoadSpeed = length / 1024.0 / (costTime / 1000.0);

                NumberFormat df = NumberFormat.getNumberInstance();
                df.setMaximumFractionDigits(2);
                // Rounding goes through a locale-dependent format, which may add grouping
                // separators or other digits that parseDouble rejects; in that case the unrounded
                // speed is kept.
                try {
                    mDownLoadSpeed = Double.parseDouble(df.format(mDownLoadSpeed));
                } catch (NumberFormatException e) {
                    VrLog.log("NumberFormatException: " + e.getLocalizedMessage());
                }
            }
        });


    }


    public static double getDownSpeed() {
        return mDownLoadSpeed;
    }


}
