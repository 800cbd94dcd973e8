/*
 * Callback that receives network quality for users, delivered as one string.
 */
package com.cydetec.common.vr.rtc;

public interface NetworkQualityCallback {
    void onNetworkQuality(String userNetworkQualityBeans);
}
