/*
 * Source-only annotation for other annotations, carrying a long array of allowed values and a flag
 * switch.
 */
package com.cydetec.common.vr.rtc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface IntDef {
    long[] value() default {};

    boolean flag() default false;

}
