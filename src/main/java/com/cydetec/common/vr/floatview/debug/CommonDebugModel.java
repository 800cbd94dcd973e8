/*
 * One debug-panel entry: title, description, a showTime flag, and the creation time captured when
 * the object is built.
 */
package com.cydetec.common.vr.floatview.debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 调试面板里的一条记录
 */
public class CommonDebugModel {
    private final String title;
    private final String des;
    private final boolean showTime;
    /**
     * Captured at construction, so getTimeStr shows when the entry was made, not when it is
     * displayed.
     */
    private final long time = System.currentTimeMillis();

    public CommonDebugModel(String title, String des) {
        // Without the flag, showTime defaults to false.
        this(title, des, false);
    }

    public CommonDebugModel(String title, String des, boolean showTime) {
        this.title = title;
        this.des = des;
        this.showTime = showTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public boolean isShowTime() {
        return showTime;
    }

    /**
     * 创建时间
     */
    public String getTimeStr() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(new Date(time));
    }
}
