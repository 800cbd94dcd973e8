/*
 * An ArrayList holding one page of query rows, plus a separate total row count that only code in
 * this package can set.
 */
package com.cydetec.common.vr.sqliteutils;

import java.util.ArrayList;

/**
 * 分页查询的结果: 当前页的条目, 以及不分页时的总条数
 */
public class PagingList<T> extends ArrayList<T> {
    private int mTotalSize;

    public int getTotalSize() {
        return mTotalSize;
    }

    void setTotalSize(int totalSize) {
        mTotalSize = totalSize;
    }
}
