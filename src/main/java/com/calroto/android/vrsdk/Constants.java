package com.calroto.android.vrsdk;

interface Constants {
    /**
     * vr 插件名
     */
    String VR_PLUGIN_NAME = "lib_vr_plugin";

    /*
     *  插件共有消息 msg
     */
    /**设置是否debug模式 */
    String MSG_SETDEBUG = "set_debug";

    /*
    *  插件初始化 msg
    */
    /* 客户端初始化 */
    String MSG_INIT = "init";
    /* 客户端设置 appId */
    String MSG_INIT_APPID = "init_app_id";
    /* 客户端设置 appSecret */
    String MSG_INIT_APPSECRET = "init_app_secret";

    /*
    *  插件从服务端获取的参数 msg
    */
    String MSG_SERVER_GET_STATIC_DATA = "get_static_data";
    String MSG_SERVER_GET_USER_AGENT = "get_user_agent";

    /*
    *  插件调用服务端 do 开头
    */
    String MSG_SERVER_DO_SHARE = "doShare";
    String MSG_SERVER_DO_ROUTER = "doRouter";
    /**
     * 调用服务端路由， callback
     */
    String MSG_SERVER_DO_ACTION_URL_WITH_CALLBACK = "doActionUrlWithCallBack";
    String MSG_SERVER_GET_USER_INFO = "getUserInfo";
    String MSG_SERVER_GET_COOKIE = "getCookie";
    String MSG_SERVER_REQUEST_LOGIN = "requestLogin";// 请求登录
    String MSG_SERVER_EXIT_VR = "exitVr";// 退出vr
}
