/*
 * Holds the fields shared by upload commands and serializes the object, subclass fields included,
 * to JSON with Gson.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.Gson;

@Keep
public class BaseCommand {

    /**
     * 消息类型
     */
    protected int command;

    /**
     * 统计事件
     */
    protected String event;

    /**
     * 客户端时间
     */
    protected String client_time;

    /**
     * 当前渠道来源
     */
    protected String source;

    /**
     * connectionId
     */
    protected String connection_id;

    @Override
    @NonNull
    public String toString() {
        // Creates a new Gson on each call; null fields are omitted.
        return new Gson().toJson(this);
    }
}
