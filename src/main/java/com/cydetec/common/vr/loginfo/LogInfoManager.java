/*
 * Process-wide holder for a logcat reader; stop kills the reader quietly and clears the reference.
 */
package com.cydetec.common.vr.loginfo;

import com.cydetec.common.vr.loginfo.reader.LogcatReader;

/**
 * 持有 logcat 读取器, 页面销毁时停止读取
 */
public class LogInfoManager {
    private static final LogInfoManager sInstance = new LogInfoManager();

    private LogcatReader mReader;

    private LogInfoManager() {
    }

    public static LogInfoManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized and null-checked, so repeated or concurrent calls stop the reader at most once.
     */
    public synchronized void stop() {
        if (mReader != null) {
            mReader.killQuietly();
            mReader = null;
        }
    }
}
