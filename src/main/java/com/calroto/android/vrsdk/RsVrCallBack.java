/*
 * Host-side hooks for the VR SDK. Subclasses must supply appInfo and getUserId, while every other
 * method here either returns an empty string or false, or does nothing, so hosts override only
 * what they use.
 */
package com.calroto.android.vrsdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public abstract class RsVrCallBack implements RsVrShareListener {

    /**
     * @return 获取 appinfo
     */
    @NonNull
    public abstract RsAppInfo appInfo();

    /**
     * Returns an empty string, not null, when the host gives no token.
     */
    public String accessToken() {
        return "";
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean shareWithParam(Context context, String param) {
        return false;
    }

    public boolean onShareItemClick(RsBaseShareModel shareData) {
        return false;
    }

    /**
     * 注意此处需要根据参数进行 路由跳转，每个权限校验请自媒体自行完成
     */
    public void onActionRouter(Context context, String url) {

    }

    /**
     * 自媒体当前登录uid
     */
    public abstract String getUserId();

    public String getUserName() {
        return "";
    }

    /**
     * 用户必须登陆的action路由
     */
    public void actionLogin(Activity context, int requestCode) {

    }

    /** 执行actionUrl 操作
     *  @param context 上下文
     *  @param url 链接地址
     * @param finishBlock 回调
     */
    public void actionUrlWithFinishBlock(Context context, String url, RsFinishBlock finishBlock) {

    }

    /**
     * 退出vr 回调
     */
    public void onExitVr() {

    }
}
