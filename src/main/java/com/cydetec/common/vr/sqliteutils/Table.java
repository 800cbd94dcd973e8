/*
 * Runtime-retained annotations that give a class a table name and give its fields a column name,
 * an SQL type and constraint flags, so they can be read by reflection at run time. A column
 * defaults to nullable, non-unique and not a primary key.
 */
package com.cydetec.common.vr.sqliteutils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表名注解, 字段用 {@link Column} 标注成表的列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    String name();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Column {
        String name();

        String type();

        boolean isPrimaryKey() default false;

        boolean isNull() default true;

        boolean isUnique() default false;
    }
}
