/*
 * Keeps process-wide HTTP logging settings in static fields behind static setters and getters.
 * Each setter is synchronized and returns the one HttpService instance, so calls can be chained,
 * e.g. HttpService.loggable(true).setHttpTAG("net"). The getters are not synchronized and read the
 * fields directly.
 */
package com.cydetec.common.vr.rtc.net.api;

public class HttpService {

    private HttpService() {
    }

    /**
     * The holder idiom creates the instance when SingletonHolder is first touched, which is the
     * first setter call; the getters never touch it.
     */
    private static class SingletonHolder {
        private static HttpService instance = new HttpService();
    }

    public synchronized static HttpService loggable(boolean loggable) {
        Settings.sLoggable = loggable;
        return SingletonHolder.instance;
    }

    public synchronized static HttpService setHttpTAG(String tag) {
        Util.checkNotNull(tag, "tag == null");
        Settings.sHttpTag = tag;
        return SingletonHolder.instance;
    }

    public synchronized static HttpService enableResponseLog(boolean enable) {
        Settings.sEnableResponseLog = enable;
        return SingletonHolder.instance;
    }

    public static String getHttpTAG() {
        return Settings.sHttpTag;
    }

    public static boolean enableResponseLog() {
        return Settings.sEnableResponseLog;
    }

    public static boolean loggable() {
        return Settings.sLoggable;
    }

    /**
     * The underlying setting object of {@link HttpService}
     */
    private static class Settings {
        /**
         * Defaults are logging on, tag "http" and response logging on.
         */
        private static boolean sLoggable = true;
        private static String sHttpTag = "http";
        private static boolean sEnableResponseLog = true;
    }
}
