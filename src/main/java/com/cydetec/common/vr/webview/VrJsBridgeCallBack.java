package com.cydetec.common.vr.webview;

import android.content.Context;
import android.webkit.WebSettings;

import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.OnHandlerActionListener;

/**
 * WebView加载
 */
public interface VrJsBridgeCallBack {
    /**
     * 获取静态资源
     *
     * @return 返回静态资源
     */
    public String getStaticData();

    /**
     * 返回userAgent
     *
     * @param settings WebSettings
     * @return UserAgent
     */
    public String getUserAgent(WebSettings settings);

    /**
     * 分享
     *
     * @param context 上下文
     * @param param   分享数据
     */
    public void doShare(Context context, String param);

    /**
     * 路由跳转
     *
     * @param context     上下文
     * @param routercover json格式数据
     */
    public void doRouter(Context context, String routercover);

    /**
     * 请求登录
     *
     * @param context     上下文
     * @param currentUrl  当前url
     * @param requestCode 请求码
     */
    public void requestLogin(Context context, String currentUrl, int requestCode);

    /**
     * 根据action和JSONObject类型的extra处理跳转
     *
     * @param context          上下文
     * @param action           地址
     * @param extra            data
     * @param mCallBackBlock   回调
     * @param onHandlerActionUrlResultCallBack 响应回调
     */
    public void onActionUrlWithCallBack(Context context, String action, String extra, CallBackBlock mCallBackBlock, OnHandlerActionListener.CallBack onHandlerActionUrlResultCallBack);

    /**
     * 获取用户信息
     *
     * @return json字符串
     */
    public String getUserInfo();

    /**
     * 退出vr
     */
    public void onExitVr();
}
