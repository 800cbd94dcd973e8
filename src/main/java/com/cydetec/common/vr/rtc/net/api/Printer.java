/*
 * Package-private logging sink: the level-named methods take a tag, a message and extra string
 * arguments, while log takes a numeric priority and a finished message.
 */
package com.cydetec.common.vr.rtc.net.api;

interface Printer {

    void v(String tag, String msg, String... args);

    void i(String tag, String msg, String... args);

    void d(String tag, String msg, String... args);

    void w(String tag, String msg, String... args);

    void e(String tag, String msg, String... args);

    void wtf(String tag, String msg, String... args);

    void log(int priority, String tag, String message);

}
