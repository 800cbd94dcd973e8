package com.cydetec.common.vr.net.keep;

/**
 * Class:Command
 * Description: 指令
 */

public enum Command {
    //心跳
    PING(0),
    //自行设置追踪事件
    DIG_LOG(1),
    //异常上传
    EXCEPTION(2),
    //埋点预留
    DIG(3),
    //API
    API(4),
    //房间清除
    CLOSE(5),
    //消息通知
    PUSH(6),
    //连接
    CONNECT(7),
    //app 事件上报
    UPLOAD_APP(8),
    //系统事件上报
    UPLOAD_SYSTEM(9),
    //Bridge 上报
    UPLOAD_BRIDGE(12),
    //语音指令上报间隔
    UPLOAD_VOICE_RATE(19),
    //语音指令音量上报间隔
    UPLOAD_VOICE_VOLUME(21),
    //日志上报
    UPLOAD_LOG(1000),
    //js事件上报
    UPLOAD_JS_EVENT(1001);


    private Integer mVal;

    Command(Integer val) {
        mVal = val;
    }

    public Integer getVal() {
        return mVal;
    }
}
