/*
 * Debug logging front end that writes to logcat under a process-aware tag and, while sLtf is set,
 * also forwards the text to Rogger2 for file logging. Each logging method returns without output
 * unless VrBase.isDebug() or sIsDebug is true.
 */
package com.cydetec.common.vr.log;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.util.ProcessUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Formatter;

@Keep
public class VrLog {

    private static final String TAG = "VrLog";

    /**
     * Cached tag, empty until getTag first runs; because the result always contains TAG, the
     * process lookup happens only once.
     */
    private static String TAG_TRUE = "";
    public static final String TAG_CACHE = "vr_cache";

    public static final String TAG_DIG = "vr_dig";

    public static final String TAG_RTC = "vr_rtc";

    public static final String TAG_EEROR = "vr_error";
    private static boolean sLtf = false;
    public static final Object VIDEO_CACHE = "vr_video_cache";
    private static boolean sIsDebug = false;

    public static void setLtf(boolean ltf) {
        sLtf = ltf;
    }

    public static void setIsDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    /**
     * A process name such as "com.app:remote" gives "VrLog(:remote)"; a name with no colon, more
     * than one colon, or no name at all gives plain "VrLog".
     */
    private static String getTag() {
        if (TextUtils.isEmpty(TAG_TRUE)) {
            String processName = ProcessUtils.getProcessName(VrBase.getApplicationContext());
            if (!TextUtils.isEmpty(processName)) {
                String[] nameParts =  processName.split(":");
                if(nameParts != null && nameParts.length == 2) {
                    TAG_TRUE = TAG + "(:" + nameParts[1] + ")";
                } else {
                    TAG_TRUE = TAG;
                }
            } else {
                TAG_TRUE = TAG;
            }
        }
        return TAG_TRUE;
    }

    public static void log(String mes) {
        if (!VrBase.isDebug() && !sIsDebug) {
            return;
        }
        Log.d(getTag(), mes);
        if (sLtf) {
            Rogger2.log(mes);
        }
    }

    /**
     * The text is formatted here for logcat, but the raw format and arguments go to Rogger2, which
     * formats them again on its own thread.
     */
    public static void d(String mes, Object... args) {
        if (VrBase.isDebug() || sIsDebug) {
            Log.d(getTag(), new Formatter().format(mes, args).toString());
        } else {
            return;
        }
        if (sLtf) {
            Rogger2.log(mes, args);
        }
    }


    /**
     * In file output, the formatted message and the stack trace become two separate Rogger2
     * entries.
     */
    public static void d(Throwable throwable, String format, Object... args) {
        if (VrBase.isDebug() || sIsDebug) {
            String sErrStr = getStackTraceString(throwable);
            Log.d(getTag(), new Formatter().format(format, args).toString() + " \n" + sErrStr);
            if (sLtf) {
                Rogger2.log(format, args);
                Rogger2.log(sErrStr);
            }
        }
    }


    /**
     * Returns an empty string for null; if an UnknownHostException appears anywhere in the cause
     * chain, returns only its class name and message instead of the full trace.
     */
    private static String getStackTraceString(Throwable tr) {

        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return t.getClass().getName() + ": " + t.getMessage();
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
