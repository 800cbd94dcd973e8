/*
 * Gson exclusion strategy that drops any field carrying the Ignore annotation; shouldSkipClass
 * returns false, so no whole class is ever excluded.
 */
package com.cydetec.common.vr.browser.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * 跳过带 {@link Ignore} 注解的字段
 */
public class IgnoreStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(Ignore.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
