/*
 * Passes reOpenVrWebView calls on to the listener given to set, and ignores them while none is
 * set.
 */
package com.cydetec.common.vr.base;

/**
 * 转发给已设置的 InfoListener
 */
class InnerInfoListener implements InfoListener{
    /**
     * Static, so every instance shares one listener, and each set call replaces it for all of
     * them.
     */
    private static InfoListener mInfoListener;

    public void set(InfoListener infoListener) {
        mInfoListener = infoListener;
    }

    @Override
    public void reOpenVrWebView(String url, boolean isFromSmall) {
        if (mInfoListener != null) {
            mInfoListener.reOpenVrWebView(url, isFromSmall);
        }
    }
}
