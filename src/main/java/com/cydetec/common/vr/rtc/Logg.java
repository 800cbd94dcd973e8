/*
 * Static logging facade that sends every level (d, v, i, w, e) to VrLog.d with the pattern "%s
 * %s", so the tag always precedes the message. Plain-message and Throwable overloads log
 * unconditionally. Format-argument overloads log only when VrBase.isDebug() is true, so their
 * formatting work is skipped otherwise.
 */
package com.cydetec.common.vr.rtc;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.log.VrLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Formatter;
import java.util.concurrent.atomic.AtomicBoolean;

public class Logg {
    /**
     * Starts false and is set to false by quit.
     */
    private static AtomicBoolean sInited = new AtomicBoolean(false);

    public static void quit(boolean safe) {
        sInited.set(false);
    }

    private Logg() {
    }

    public static void d(String tag, String msg) {
        VrLog.d("%s %s", tag, msg);
    }

    /**
     * Builds the message with java.util.Formatter using printf-style syntax; for example, tag
     * "Rtc", format "%d users" and argument 3 log "Rtc 3 users".
     */
    public static void d(String tag, String format, Object... args) {
        if (VrBase.isDebug()) {
            String msg = new Formatter().format(format, args).toString();
            VrLog.d("%s %s", tag, msg);
        }
    }

    /**
     * The Throwable goes first so that VrLog.d gets it alongside the tag and message pattern.
     */
    public static void d(String tag, String msg, Throwable error) {
        VrLog.d(error, "%s %s", tag, msg);
    }

    /**
     * Verbose, like the info, warn and error levels below, is logged at VrLog's debug level, the
     * same as d.
     */
    public static void v(String tag, String msg) {
        VrLog.d("%s %s", tag, msg);
    }

    public static void v(String tag, String format, Object... args) {
        if (VrBase.isDebug()) {
            String msg = new Formatter().format(format, args).toString();
            VrLog.d("%s %s", tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable error) {
        VrLog.d(error, "%s %s", tag, msg);
    }

    public static void i(String tag, String msg) {
        VrLog.d("%s %s", tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        if (VrBase.isDebug()) {
            String msg = new Formatter().format(format, args).toString();
            VrLog.d("%s %s", tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable error) {
        VrLog.d(error, "%s %s", tag, msg);
    }

    public static void w(String tag, String msg) {
        VrLog.d("%s %s", tag, msg);
    }

    public static void w(String tag, String format, Object... args) {
        if (VrBase.isDebug()) {
            String msg = new Formatter().format(format, args).toString();
            VrLog.d("%s %s", tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable error) {
        VrLog.d(error, "%s %s", tag, msg);
    }

    public static void e(String tag, String msg) {
        VrLog.d("%s %s", tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        if (VrBase.isDebug()) {
            String msg = new Formatter().format(format, args).toString();
            VrLog.d("%s %s", tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable error) {
        VrLog.d(error, "%s %s", tag, msg);
    }

    /**
     * Returns an empty string for null. If any cause in the chain is an UnknownHostException, it
     * returns only that exception's class name and message rather than a full trace.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        for (Throwable t = tr; t != null; t = t.getCause()) {
            if (t instanceof java.net.UnknownHostException) {
                return t.getClass().getName() + ": " + t.getMessage();
            }
        }

        // Otherwise it prints the complete stack trace of tr, causes included, into a string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
