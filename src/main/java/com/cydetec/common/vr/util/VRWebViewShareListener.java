/*
 * Keeps the Context it is built with and offers a private helper that appends one key=value pair
 * to a URL, picking "?" or "&" by whether UrlUtil finds existing query parameters.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class VRWebViewShareListener {
    private Context mContext;
    private static final String SHARE_FROM_KEY = "lianjiafrom";
    private static final String SHARE_FROM_VALUE_WECHAT = "wechat";
    private static final String SHARE_FROM_VALUE_TIME_LINE = "timeline";
    private static final String SHARE_FROM_VALUE_WEIBO = "weibo";
    private static final String SHARE_FROM_VALUE_QQ = "qq";
    private static final String SHARE_FROM_VALUE_MESSAGE = "message";

    public VRWebViewShareListener(Context context) {

        mContext = context;
    }

    private String addShareParams(String url, String key, String value) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Map<String, String> urlParams = UrlUtil.getUrlParams(url);
        if (urlParams == null || urlParams.size() == 0) {
            url = url + "?" + key + "=" + value;
        } else {
            url = url + "&" + key + "=" + value;
        }
        return url;
    }
}
