/*
 * Records log lines off the calling thread and appends them to one file per day. log captures the
 * time, thread name, format, arguments and the first stack frame outside Thread and this class,
 * then posts them as a message to a handler on a background thread started in the static
 * initializer. The handler formats the text, echoes it to logcat while sDebug is set, prefixes a
 * timestamp and sPackageName, and appends it to a date-named file in sLogDir. The setters are
 * plain static writes that the handler thread reads later, so logDir must be set before messages
 * are handled or each write throws and the line is dropped.
 */
package com.cydetec.common.vr.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Rogger2 {

    /**
     * Every log call posts here, so formatting and file I/O run on the background looper rather
     * than on the caller's thread.
     */
    private static Handler sHandler;

    static {
        // The thread starts once at class load and is never quit in this class, so one looper
        // serves all log calls for the life of the process.
        HandlerThread handlerThread = new HandlerThread("Rogger2");
        handlerThread.start();
        sHandler = new LoggerHandler(handlerThread.getLooper());
    }

    private static File sLogDir;
    private static String sPackageName;
    /**
     * Starts true, so logcat echo is on until debug(false) is called.
     */
    private static boolean sDebug = true;
    /**
     * Only used inside handleMessage, which runs on the single handler thread; the text before its
     * first space, in the form yyyy-MM-dd, also names the day's file.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    public static void logDir(@NonNull File logDir) {
        sLogDir = logDir;
    }

    public static void packageName(String packageName) {
        sPackageName = packageName;
    }

    public static void debug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Formatting is deferred: the raw format and argument array are stored, and Formatter runs
     * later on the handler thread.
     */
    public static void log(String msg, Object... args) {
        Message message = new Message();
        // handleMessage acts only on this code; messages with any other code are ignored.
        message.what = 10010;
        StackTraceElement stackTraceElement = getCurrentStackTraceElement();
        // Time and thread name must be captured here, because by the time the handler runs, the
        // current thread is the logger's own.
        LogData logData = new LogData().setTime(System.currentTimeMillis()).setThreadName(Thread.currentThread().getName()).setFormat(msg).setParams(args);
        if (stackTraceElement != null) {
            // The field receives the frame's file name, such as Foo.java, not a class name.
            logData.setClassName(stackTraceElement.getFileName());
            logData.setLineNum(String.valueOf(stackTraceElement.getLineNumber()));
            logData.setMethodName(stackTraceElement.getMethodName());
        }
        message.obj = logData;
        sHandler.sendMessage(message);
    }

    /**
     * Walks the stack from the top, skipping native frames, Thread frames (getStackTrace itself)
     * and Rogger2 frames (log and this method), and returns the first remaining frame. Only this
     * class is skipped, so a call made through a wrapper such as VrLog reports the wrapper's
     * frame.
     */
    private static StackTraceElement getCurrentStackTraceElement() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return null;
        }
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(Rogger2.class.getName())) {
                continue;
            }
            return st;
        }
        // Reached when every frame was skipped; log then leaves class, method and line unset, and
        // they print as "null".
        return null;
    }

    /**
     * Mutable holder with chained setters for one log call, handed to the handler through
     * Message.obj.
     */
    private static class LogData {
        private long time;
        private String threadName;
        private String format;
        private String className;
        private String methodName;
        private String lineNum;
        private Object[] params;

        public long getTime() {
            return time;
        }

        public LogData setTime(long time) {
            this.time = time;
            return this;
        }

        public String getThreadName() {
            return threadName;
        }

        public LogData setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public String getFormat() {
            return format;
        }

        public LogData setFormat(String format) {
            this.format = format;
            return this;
        }

        public String getClassName() {
            return className;
        }

        public LogData setClassName(String className) {
            this.className = className;
            return this;
        }

        public String getMethodName() {
            return methodName;
        }

        public LogData setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public String getLineNum() {
            return lineNum;
        }

        public LogData setLineNum(String lineNum) {
            this.lineNum = lineNum;
            return this;
        }

        public Object[] getParams() {
            return params;
        }

        public LogData setParams(Object[] params) {
            this.params = params;
            return this;
        }

        @Override
        public String toString() {
            return "LogData{" +
                    "time=" + time +
                    ", threadName='" + threadName + '\'' +
                    ", format='" + format + '\'' +
                    ", className='" + className + '\'' +
                    ", methodName='" + methodName + '\'' +
                    ", lineNum='" + lineNum + '\'' +
                    ", params=" + Arrays.toString(params) +
                    '}';
        }
    }

    /**
     * Runs on the background looper and handles one message at a time, so appends to the day file
     * never interleave.
     */
    private static class LoggerHandler extends Handler {
        private LoggerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10010) {
                // A new Formatter is created per message and closed in the finally block, even
                // when formatting fails.
                Formatter formatter = new Formatter();
                try {
                    LogData logData = (LogData) msg.obj;
                    // For example, format "id=%d" with params [7] gives "id=7"; a format that does
                    // not match its arguments throws, and the catch below drops the line.
                    String msgShow = formatter.format(logData.format, logData.params).toString();
                    // For example, "main (Foo.java:42)onClick: id=7".
                    String log = String.format("%s (%s:%s)%s: %s", logData.getThreadName(), logData.getClassName(), logData.getLineNum(), logData.getMethodName(), msgShow);
                    if (sDebug) {
                        Log.d("RsVr", log);
                    }
                    // The timestamp comes from the time captured at the call, not from when the
                    // handler runs.
                    String date = sDateFormat.format(new Date(logData.getTime()));
                    log = date + " " + sPackageName + " " + log;
                    // The file name is the date part of the timestamp, so all lines from one day
                    // go to a file named like yyyy-MM-dd.log.
                    String fileName = date.substring(0, date.indexOf(" ")) + ".log";
                    writToFile(fileName, log);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    formatter.flush();
                    formatter.close();
                }
            }
        }

        /**
         * Creates the directory and the file when needed, then opens the file in append mode,
         * writes the text and a line separator, and closes the writer on every call.
         */
        private void writToFile(String fileName, String txt) throws Exception {
            File targetFile = new File(sLogDir, fileName);
            if (!sLogDir.exists()) {
                sLogDir.mkdirs();
            }
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            // The results of mkdirs and createNewFile are not checked, so if the file still does
            // not exist, the line is skipped without an exception.
            if (targetFile.exists()) {
                try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(targetFile, true))) {
                    bufferedWriter.write(txt);
                    bufferedWriter.newLine();
                    bufferedWriter.flush();
                }
            }
        }

    }

}
