/*
 * Defines the loading indicator for VR pages as a FrameLayout. Callers show it, feed progress from
 * 0 to 100, set a logo from a URL, then dismiss it and release its images.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * VR 页面加载进度控件
 */
public abstract class AbstractLoadingGroup extends FrameLayout {

    public AbstractLoadingGroup(Context context) {
        super(context);
    }

    public AbstractLoadingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示加载
     *
     * @param hideLoading 是否隐藏加载进度
     */
    public abstract void show(boolean hideLoading);

    /** 加载进度，0~100 */
    public abstract void setProgress(float progress);

    /** 加载 logo 水印 */
    public abstract void initLogoWithUrl(String url);

    public abstract void dismiss();

    /** 释放图片资源 */
    public abstract void release();
}
