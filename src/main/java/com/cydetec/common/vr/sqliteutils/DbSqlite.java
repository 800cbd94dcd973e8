/*
 * Lazily opens a private database by name and reopens it if it was closed.
 */
package com.cydetec.common.vr.sqliteutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 对 SQLiteDatabase 的简单封装, 首次使用时打开数据库
 */
public class DbSqlite {
    private final Context mContext;
    private final String mDbName;
    private SQLiteDatabase mDb;

    public DbSqlite(Context context, String dbName) {
        // Only the application context is kept, so this holder does not keep the passed-in Context
        // alive.
        mContext = context.getApplicationContext();
        mDbName = dbName;
    }

    /**
     * Synchronized so concurrent first calls open the database only once.
     */
    public synchronized SQLiteDatabase getDb() {
        if (mDb == null || !mDb.isOpen()) {
            mDb = mContext.openOrCreateDatabase(mDbName, Context.MODE_PRIVATE, null);
        }
        return mDb;
    }
}
