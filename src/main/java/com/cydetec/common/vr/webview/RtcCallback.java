/*
 * Declares a single-method callback contract whose implementations receive one string argument.
 */
package com.cydetec.common.vr.webview;

public interface RtcCallback {

    public void onBack(String callback);
}
