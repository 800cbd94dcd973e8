package com.cydetec.common.vr;

import android.os.Message;
import com.cydetec.common.vr.IVrMessageListener;

interface IVrAidlInterface {
    void registerMessageListener(IVrMessageListener messageListener);
    void unRegisterMessageListener(IVrMessageListener messageListener);
    void handlerMessage(in Message message);
    Message handleMessageWithReturn(in Message message);
}
