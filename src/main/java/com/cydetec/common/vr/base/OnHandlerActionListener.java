/*
 * Message exchange with the VR layer: action returns a reply, actionWithCallBack also takes a
 * CallBack, and two hooks close or minimize the page.
 */
package com.cydetec.common.vr.base;

import android.os.Message;

/**
 * 用于 VR底层与外部交互 事件监听
 */
public interface OnHandlerActionListener {
    interface CallBack{
       void back(Message msg);
   }

    Message action(Message msg);

    Message actionWithCallBack(Message msg, OnHandlerActionListener.CallBack callback);

    /** 关闭 VrLib 内部页面 */
    void onClose(boolean needReOpenVr);

    /** 收起VR主页面到小窗模式 */
    void doCloseForSmall();
}
