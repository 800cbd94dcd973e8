/*
 * Describes one VR page to open: its URL, cover and logo images, screen orientation, a View for
 * the transition, and flags for the cover, loading progress, status bar and back key. Setters
 * return this so calls chain, for example new
 * RsVrEntity(url).setCoverUrl(cover).setHideStatusBar(false); getters return whatever was last
 * set, or the field defaults.
 */
package com.calroto.android.vrsdk;

import android.content.pm.ActivityInfo;
import android.view.View;

public class RsVrEntity {
    /** vr地址*/
    private String vrUrl;
    /** 封面地址*/
    private String coverUrl;
    /** 水印图地址*/
    private String logoUrl;
    /** 页面方向*/
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
    /** 指定view做过渡动画*/
    private View targetView;
    /** 是否显示封面*/
    private boolean showDefaultCover;
    /** 是否隐藏加载进度*/
    private boolean hideLoadingProgress = false;
    /** 是否隐藏状态栏*/
    private boolean hideStatusBar = true;
    /** 是否拦截手机返回键*/
    private boolean swallowKeyBack = false;
    /** 加载类型*/
    private RsLoadingType loadingType = RsLoadingType.LOADING_COMMON;


    public RsVrEntity(String vrUrl) {
        this.vrUrl = vrUrl;
    }

    /**
     * Leaves vrUrl null until setVrUrl is called.
     */
    public RsVrEntity() {
    }

    public String getVrUrl() {
        return vrUrl;
    }

    public RsVrEntity setVrUrl(String vrUrl) {
        this.vrUrl = vrUrl;
        return this;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public RsVrEntity setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public int getOrientation() {
        return orientation;
    }

    public RsVrEntity setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public RsVrEntity setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
        return this;
    }

    public View getTargetView() {
        return targetView;
    }

    public RsVrEntity setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public RsVrEntity setShowDefaultCover(boolean showDefaultCover) {
        this.showDefaultCover = showDefaultCover;
        return this;
    }

    public boolean isShowDefaultCover() {
        return showDefaultCover;
    }

    public RsVrEntity setHideLoadingProgress(boolean hideLoadingProgress) {
        this.hideLoadingProgress = hideLoadingProgress;
        return this;
    }

    public boolean isHideLoadingProgress() {
        return hideLoadingProgress;
    }

    public RsVrEntity setLoadingType(RsLoadingType loadingType) {
        this.loadingType = loadingType;
        return this;
    }

    public RsLoadingType getLoadingType() {
        return loadingType;
    }

    public RsVrEntity setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
        return this;
    }

    public boolean isHideStatusBar() {
        return hideStatusBar;
    }

    public RsVrEntity setSwallowKeyBack(boolean swallowKeyBack) {
        this.swallowKeyBack = swallowKeyBack;
        return this;
    }

    public boolean isSwallowKeyBack() {
        return swallowKeyBack;
    }
}
