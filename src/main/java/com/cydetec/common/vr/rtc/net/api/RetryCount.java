/*
 * A method annotation kept at runtime so reflection can read it; it carries a retry count that
 * defaults to 1 and is marked with RxJava's Beta annotation.
 */
package com.cydetec.common.vr.rtc.net.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import rx.annotations.Beta;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Beta
public @interface RetryCount {
    int count() default 1;
}
