/*
 * Mutable holder of a view's active flag, orientation text and minimized flag, reported as a JSON
 * object string; the defaults describe an active, unminimized portrait view.
 */
package com.cydetec.common.vr.browser;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewState {
    private int active = 1;//0未激活  1激活
    private String orientation = "Portrait";
    private int minimized = 0;//0 未最小化 ; 1最小化

    public void setActive(int active) {
        this.active = active;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setMinimized(int minimized) {
        this.minimized = minimized;
    }

    public String toJsonString() {
        try {
            // putOpt skips null values, so a null orientation drops that key and gives
            // {"active":1,"minimized":0}.
            return new JSONObject().putOpt("active", active).putOpt("orientation", orientation).putOpt("minimized", minimized).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the object fails, so callers still get valid JSON.
        return "{}";
    }
}
