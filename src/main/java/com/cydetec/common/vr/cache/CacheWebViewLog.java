/*
 * Forwards cache debug messages unchanged to VrLog.log through one static method.
 */
package com.cydetec.common.vr.cache;

import com.cydetec.common.vr.log.VrLog;

public class CacheWebViewLog  {

    private static final String TAG = "CacheWebView: %s";

    public static void d(String log){
        VrLog.log(log);
    }
}
