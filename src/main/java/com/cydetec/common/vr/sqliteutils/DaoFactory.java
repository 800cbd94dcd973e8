/*
 * Builds a GenericDao over the given DbSqlite and entity class, returned through the IBaseDao
 * interface.
 */
package com.cydetec.common.vr.sqliteutils;

/**
 * 创建出一个Dao提供具体使用
 */

public class DaoFactory {
    public static <T> IBaseDao<T> createGenericDao(DbSqlite dbSqlite, Class<?> clazz) {

        return new GenericDao<T>(dbSqlite, clazz);
    }
}
