/*
 * Maps column names to values for one query row. Values are set only from inside this package, and
 * reading a column that was never set gives null.
 */
package com.cydetec.common.vr.sqliteutils;

import java.util.HashMap;
import java.util.Map;

/**
 * execQuerySQL 的一行结果: 列名 -> 值
 */
public class ResultSet {
    private final Map<String, Object> mValues = new HashMap<>();

    void setValue(String column, Object value) {
        mValues.put(column, value);
    }

    public Object getValue(String column) {
        return mValues.get(column);
    }
}
