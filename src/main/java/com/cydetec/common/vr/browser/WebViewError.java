/*
 * Holds a WebView load error code and message and renders them as a small JSON object for the
 * page.
 */
package com.cydetec.common.vr.browser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView 加载出错信息, 回传给 H5
 */
public class WebViewError {
    private final int code;
    private final String msg;

    public WebViewError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String toJsonString() {
        try {
            // putOpt drops a null value, so a null msg yields only the code key.
            return new JSONObject().putOpt("code", code).putOpt("msg", msg).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }
}
