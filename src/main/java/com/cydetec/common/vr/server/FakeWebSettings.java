/*
 * Implements every WebSettings accessor so that an object of this type can be handed to code
 * expecting web settings while it holds no WebView of its own. Each setter discards its argument.
 * Each getter returns a fixed false, 0 or null, whatever was set before. The one exception is the
 * user agent string, which is fixed at construction. Because setUserAgentString also discards its
 * input, getUserAgentString keeps returning the constructor's value for the object's whole
 * lifetime, and no call order matters.
 */
package com.cydetec.common.vr.server;

import android.webkit.WebSettings;

import androidx.annotation.Nullable;

/**
 * WebSettings的空实现，除UA外所有设置均被忽略，UA固定返回构造时传入的值。
 */
public class FakeWebSettings extends WebSettings {

    /**
     * The only state the object carries. It is final, so it cannot change after construction, and
     * getUserAgentString hands it back as is.
     */
    private final String mUa;

    /**
     * No null check is made, so passing null here makes getUserAgentString return null.
     */
    public FakeWebSettings(String ua) {
        mUa = ua;
    }

    @Override
    public void setSupportZoom(boolean flag) {

    }

    /**
     * Returns false even after setSupportZoom(true), because the setter above stores nothing.
     * Every getter in this class likewise ignores what its setter was given.
     */
    public boolean supportZoom() {
        return false;
    }

    public void setMediaPlaybackRequiresUserGesture(boolean flag) {

    }

    public boolean getMediaPlaybackRequiresUserGesture() {
        return false;
    }

    @Override
    public void setBuiltInZoomControls(boolean flag) {

    }

    public boolean getBuiltInZoomControls() {
        return false;
    }

    public void setDisplayZoomControls(boolean flag) {

    }

    public boolean getDisplayZoomControls() {
        return false;
    }

    @Override
    public void setAllowFileAccess(boolean flag) {

    }

    public boolean getAllowFileAccess() {
        return false;
    }

    public void setAllowContentAccess(boolean flag) {

    }

    public boolean getAllowContentAccess() {
        return false;
    }

    @Override
    public void setLoadWithOverviewMode(boolean flag) {

    }

    public boolean getLoadWithOverviewMode() {
        return false;
    }

    public void setEnableSmoothTransition(boolean flag) {

    }

    public boolean enableSmoothTransition() {
        return false;
    }

    public void setSaveFormData(boolean flag) {

    }

    public boolean getSaveFormData() {
        return false;
    }

    public void setSavePassword(boolean flag) {

    }

    public boolean getSavePassword() {
        return false;
    }

    public void setTextZoom(int value) {

    }

    /**
     * Returns 0 rather than a percentage, so a caller scaling text by getTextZoom() / 100 gets 0
     * whatever value was passed to setTextZoom.
     */
    public int getTextZoom() {
        return 0;
    }

    public void setDefaultZoom(ZoomDensity zoomDensity) {

    }

    /**
     * This enum-typed getter returns null rather than an enum constant, as do getLayoutAlgorithm
     * and getPluginState, so callers that switch on or dereference the result must handle null.
     */
    public ZoomDensity getDefaultZoom() {
        return null;
    }

    public void setLightTouchEnabled(boolean flag) {

    }

    public boolean getLightTouchEnabled() {
        return false;
    }

    @Override
    public void setUseWideViewPort(boolean flag) {

    }

    public boolean getUseWideViewPort() {
        return false;
    }

    public void setSupportMultipleWindows(boolean flag) {

    }

    public boolean supportMultipleWindows() {
        return false;
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm) {

    }

    public LayoutAlgorithm getLayoutAlgorithm() {
        return null;
    }

    public void setStandardFontFamily(String fontFamily) {

    }

    /**
     * All six font family getters return null, not an empty name, regardless of the family passed
     * to their setters.
     */
    public String getStandardFontFamily() {
        return null;
    }

    public void setFixedFontFamily(String fontFamily) {

    }

    public String getFixedFontFamily() {
        return null;
    }

    public void setSansSerifFontFamily(String fontFamily) {

    }

    public String getSansSerifFontFamily() {
        return null;
    }

    public void setSerifFontFamily(String fontFamily) {

    }

    public String getSerifFontFamily() {
        return null;
    }

    public void setCursiveFontFamily(String fontFamily) {

    }

    public String getCursiveFontFamily() {
        return null;
    }

    public void setFantasyFontFamily(String fontFamily) {

    }

    public String getFantasyFontFamily() {
        return null;
    }

    public void setMinimumFontSize(int value) {

    }

    public int getMinimumFontSize() {
        // All four font size getters return 0, so code that clamps or divides by a font size must
        // cope with a zero value.
        return 0;
    }

    public void setMinimumLogicalFontSize(int value) {

    }

    public int getMinimumLogicalFontSize() {
        return 0;
    }

    public void setDefaultFontSize(int value) {

    }

    public int getDefaultFontSize() {
        return 0;
    }

    public void setDefaultFixedFontSize(int value) {

    }

    public int getDefaultFixedFontSize() {
        return 0;
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {

    }

    public boolean getLoadsImagesAutomatically() {
        return false;
    }

    public void setBlockNetworkImage(boolean flag) {

    }

    public boolean getBlockNetworkImage() {
        return false;
    }

    public void setBlockNetworkLoads(boolean flag) {

    }

    public boolean getBlockNetworkLoads() {
        return false;
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {

    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {

    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean flag) {

    }

    public void setPluginState(PluginState pluginState) {

    }

    public void setDatabasePath(String path) {

    }

    public void setGeolocationDatabasePath(String path) {

    }

    public void setAppCacheEnabled(boolean flag) {

    }

    public void setAppCachePath(String path) {

    }

    public void setAppCacheMaxSize(long maxSize) {

    }

    public void setDatabaseEnabled(boolean flag) {

    }

    @Override
    public void setDomStorageEnabled(boolean flag) {

    }

    public boolean getDomStorageEnabled() {
        return false;
    }

    /**
     * Returns null even after setDatabasePath, in the same way getDatabaseEnabled reports false
     * after setDatabaseEnabled(true).
     */
    public String getDatabasePath() {
        return null;
    }

    public boolean getDatabaseEnabled() {
        return false;
    }

    public void setGeolocationEnabled(boolean flag) {

    }

    /**
     * Reports JavaScript as disabled even after setJavaScriptEnabled(true), since that setter
     * keeps nothing.
     */
    @Override
    public boolean getJavaScriptEnabled() {
        return false;
    }

    public boolean getAllowUniversalAccessFromFileURLs() {
        return false;
    }

    public boolean getAllowFileAccessFromFileURLs() {
        return false;
    }

    public PluginState getPluginState() {
        return null;
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {

    }

    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return false;
    }

    public void setDefaultTextEncodingName(String encoding) {

    }

    public String getDefaultTextEncodingName() {
        return null;
    }

    /**
     * The argument is dropped, null included. For example, after setUserAgentString("X") on new
     * FakeWebSettings("A"), getUserAgentString() still returns "A".
     */
    @Override
    public void setUserAgentString(@Nullable String userAgent) {
    }

    /**
     * The only getter whose result is not a fixed constant: it returns exactly the reference given
     * to the constructor.
     */
    @Override
    public String getUserAgentString() {
        return mUa;
    }

    public void setNeedInitialFocus(boolean flag) {

    }

    public void setRenderPriority(RenderPriority renderPriority) {

    }

    public void setCacheMode(int mode) {

    }

    /**
     * Returns 0 whatever mode was set, so a caller comparing the result against a cache mode
     * constant sees 0, not the last value passed in.
     */
    public int getCacheMode() {
        return 0;
    }

    @Override
    public void setMixedContentMode(int mode) {

    }

    /**
     * Like getCacheMode, this returns 0 regardless of what setMixedContentMode received.
     */
    public int getMixedContentMode() {
        return 0;
    }

    public void setOffscreenPreRaster(boolean flag) {

    }

    public boolean getOffscreenPreRaster() {
        return false;
    }

    public void setSafeBrowsingEnabled(boolean flag) {

    }

    public boolean getSafeBrowsingEnabled() {
        return false;
    }

    public void setDisabledActionModeMenuItems(int menuItems) {

    }

    public int getDisabledActionModeMenuItems() {
        return 0;
    }

    // android-all 中隐藏的抽象方法
    public void setNavDump(boolean enabled) {
    }

    public boolean getNavDump() {
        // The hidden methods below follow the same rule as the rest of the class: setters store
        // nothing and getters return false or 0.
        return false;
    }

    public void setUseWebViewBackgroundForOverscrollBackground(boolean view) {
    }

    public boolean getUseWebViewBackgroundForOverscrollBackground() {
        return false;
    }

    public void setAcceptThirdPartyCookies(boolean accept) {
    }

    /**
     * Returns false whatever setAcceptThirdPartyCookies was given.
     */
    public boolean getAcceptThirdPartyCookies() {
        return false;
    }

    public void setUserAgent(int ua) {
    }

    /**
     * This int variant is separate from getUserAgentString. It returns 0 and does not reflect mUa.
     */
    public int getUserAgent() {
        return 0;
    }

    public void setPluginsEnabled(boolean flag) {
    }

    public boolean getPluginsEnabled() {
        return false;
    }

    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean flag) {
    }

    /**
     * Returns false even after setVideoOverlayForEmbeddedEncryptedVideoEnabled(true), matching
     * every other boolean getter here.
     */
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() {
        return false;
    }
}
