/*
 * Builds a log record whose fields Gson serializes. It stands apart from the BaseCommand
 * hierarchy, so it carries none of the command, client time, source or connection id fields. Its
 * builder sets every field except system, log level and log type, which keep their initial values
 * in every built instance. toString gives the JSON form.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class LogCommand {

    /**
     * 记录链路
     */
    private String requestId;
    /**
     * system, logLevel and logType have no builder setters, and the constructor leaves them
     * untouched, so they are always "AppSDK", "debug" and "system".
     */
    private String system = "AppSDK";
    /**
     * 日志级别
     */
    private String logLevel = "debug";
    /**
     * 日志类型
     */
    private String logType = "system";
    /**
     * 第三方应用ID
     */
    private String appId;
    /**
     * startSchema 启动参数
     */
    private String scheme;
    /**
     * 房间编号
     */
    private String roomCode;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * ticket
     */
    private String ticket;
    /**
     * 打点发生时间
     */
    private int timeStamp;
    /**
     * 代表日志摘要，如果是error，意味着是什么错误？
     */
    private String summary;
    /**
     * 更详细的信息，如果是error，意味着是错误堆栈
     */
    private String info;


    /**
     * Copies the builder values one by one. A field added to the builder must also be copied here,
     * or it keeps its default.
     */
    private LogCommand(Builder builder) {
        requestId = builder.requestId;
        appId = builder.appId;
        scheme = builder.scheme;
        roomCode = builder.roomCode;
        userId = builder.userId;
        ticket = builder.ticket;
        // A primitive int, so it is 0 when unset and always appears in the JSON. Unset string
        // fields stay null and are left out.
        timeStamp = builder.timeStamp;
        summary = builder.summary;
        info = builder.info;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Keep
    public static final class Builder {
        private String requestId;
        private String appId;
        private String scheme;
        private String roomCode;
        private String userId;
        private String ticket;
        private int timeStamp;
        private String summary;
        private String info;

        public Builder() {
        }

        public Builder requestId(String val) {
            requestId = val;
            return this;
        }

        public Builder appId(String val) {
            appId = val;
            return this;
        }

        public Builder scheme(String val) {
            scheme = val;
            return this;
        }

        public Builder roomCode(String val) {
            roomCode = val;
            return this;
        }

        public Builder userId(String val) {
            userId = val;
            return this;
        }

        public Builder ticket(String val) {
            ticket = val;
            return this;
        }

        public Builder timeStamp(int val) {
            timeStamp = val;
            return this;
        }

        public Builder summary(String val) {
            summary = val;
            return this;
        }

        public Builder info(String val) {
            info = val;
            return this;
        }

        public LogCommand build() {
            return new LogCommand(this);
        }
    }

    @Override
    public String toString() {
        // Field names become JSON keys, so renaming a field changes the output.
        return new Gson().toJson(this);
    }
}
