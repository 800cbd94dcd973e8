package com.cydetec.common.vr;

import android.os.Message;

interface IVrMessageListener {
    void dispatchMessage(in Message message);
}
