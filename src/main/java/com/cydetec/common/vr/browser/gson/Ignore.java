/*
 * Marker for fields to exclude from JSON serialization, deserialization or both, kept at runtime
 * so it can be read through reflection.
 */
package com.cydetec.common.vr.browser.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @desc 不能参与序列化和反序列化的字段(如果不加注解, 默认会序列化!)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Ignore {
    boolean ignoreParse() default true; // 忽略反序列化

    boolean ignoreTransform() default true; // 忽略序列化
}
