/*
 * Carries the host's user id, name and token and turns them into JSON through Gson, which names
 * each key after a field, so renaming a field changes the JSON.
 */
package com.cydetec.common.vr.util;

import androidx.annotation.Keep;

import com.google.gson.Gson;

/**
 * 宿主提供的用户信息，json 的 key 即字段名
 */
@Keep
public class UserInfo {

    private String userId;
    private String userName;
    private String token;

    public UserInfo(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
