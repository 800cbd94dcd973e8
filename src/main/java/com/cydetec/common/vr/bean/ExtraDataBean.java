/*
 * Immutable extra-data holder with one key field, built through its Builder; build copies the
 * builder's current key, so one builder can make several beans that do not change when the builder
 * does.
 */
package com.cydetec.common.vr.bean;

import androidx.annotation.Keep;

/**
 * 上报消息里的附加数据
 */
@Keep
public class ExtraDataBean {
    private String key;

    private ExtraDataBean(Builder builder) {
        key = builder.key;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String key;

        public Builder key(String val) {
            key = val;
            return this;
        }

        public ExtraDataBean build() {
            return new ExtraDataBean(this);
        }
    }
}
