/*
 * Single-method callback that is handed a Context and an Intent when a message arrives.
 */
package com.cydetec.common.vr.base;

import android.content.Context;
import android.content.Intent;

/**
 * @desc 消息监听
 */
public interface MsgListener {
    void onReceive(Context context, Intent intent);
}
