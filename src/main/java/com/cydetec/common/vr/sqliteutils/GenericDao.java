/*
 * Reflection-based DAO for one entity class: the constructor reads the table name from its Table
 * annotation and collects the fields marked Table.Column, and the mapping methods work from that
 * list. Writes turn an entity into ContentValues through toValues, reads turn each cursor row back
 * into a new entity through toList and readField, and both sides map booleans to 1 and 0. All SQL
 * runs on the database DbSqlite.getDb returns, fetched again for each operation. Queries close
 * their cursors before returning.
 */
package com.cydetec.common.vr.sqliteutils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通过 {@link Table} 注解反射出表结构的通用 Dao
 */
public class GenericDao<T> implements IBaseDao<T> {

    private final DbSqlite mDbSqlite;
    private final Class<?> mClazz;
    private final String mTableName;
    /**
     * Column-annotated fields, made accessible once in the constructor; createTable emits columns
     * in this list's order.
     */
    private final List<Field> mFields = new ArrayList<>();

    public GenericDao(DbSqlite dbSqlite, Class<?> clazz) {
        mDbSqlite = dbSqlite;
        mClazz = clazz;
        // The class must carry a Table annotation; without one getAnnotation returns null and this
        // line throws NullPointerException.
        mTableName = clazz.getAnnotation(Table.class).name();
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Table.Column.class)) {
                field.setAccessible(true);
                mFields.add(field);
            }
        }
    }

    /**
     * Fetched per call, so a database that DbSqlite reopened after closing is picked up.
     */
    private SQLiteDatabase db() {
        return mDbSqlite.getDb();
    }

    /**
     * Builds one column definition; for example name id, type INTEGER, primary key and not
     * nullable gives "id INTEGER PRIMARY KEY NOT NULL".
     */
    private static String columnDefine(Table.Column column) {
        StringBuilder sb = new StringBuilder(column.name()).append(' ').append(column.type());
        if (column.isPrimaryKey()) {
            sb.append(" PRIMARY KEY");
        }
        if (!column.isNull()) {
            sb.append(" NOT NULL");
        }
        if (column.isUnique()) {
            sb.append(" UNIQUE");
        }
        return sb.toString();
    }

    @Override
    public void createTable() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName).append(" (");
        for (int i = 0; i < mFields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columnDefine(mFields.get(i).getAnnotation(Table.Column.class)));
        }
        // IF NOT EXISTS makes this a no-op when the table already exists, even if its columns
        // differ.
        db().execSQL(sql.append(')').toString());
    }

    /**
     * 表不存在时建表, 存在时补上实体新增的列
     */
    @Override
    public void updateTable() {
        Set<String> columns = new HashSet<>();
        // table_info returns no rows for a missing table, which is how the empty-set check below
        // detects it.
        Cursor cursor = db().rawQuery("PRAGMA table_info(" + mTableName + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        if (columns.isEmpty()) {
            createTable();
            return;
        }
        for (Field field : mFields) {
            Table.Column column = field.getAnnotation(Table.Column.class);
            if (!columns.contains(column.name())) {
                // Added columns get only their name and type, so the primary key, NOT NULL and
                // UNIQUE parts of columnDefine apply only to tables built by createTable.
                db().execSQL("ALTER TABLE " + mTableName + " ADD COLUMN " + column.name() + " " + column.type());
            }
        }
    }

    @Override
    public void deleteTable() {
        db().execSQL("DROP TABLE IF EXISTS " + mTableName);
    }

    @Override
    public long insert(T entity) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        return db().insert(mTableName, null, toValues(entity));
    }

    @Override
    public boolean batchInsert(List<T> entities) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (T entity : entities) {
                // Returning here skips setTransactionSuccessful, so endTransaction rolls back
                // every row inserted earlier in the batch; an empty list commits nothing and
                // returns true.
                if (db.insert(mTableName, null, toValues(entity)) == -1) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(T entity, String whereCause, String... conditionArgs) {
        // Every Column field is written, including nulls, so boxed fields left unset on the entity
        // overwrite stored values with NULL.
        return db().update(mTableName, toValues(entity), whereCause, conditionArgs);
    }

    @Override
    public int delete(String whereCause, String... conditionArg) {
        return db().delete(mTableName, whereCause, conditionArg);
    }

    @Override
    public boolean deleteAll() {
        try {
            db().delete(mTableName, null, null);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<T> queryAll() {
        // All null arguments select every column and row with no filter or ordering.
        return query(null, null, null, null, null, null);
    }

    @Override
    public List<T> query(String selection, String[] selectionArgs) {
        return query(null, selection, selectionArgs, null, null, null);
    }

    @Override
    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy) {
        return query(columns, selection, selectionArgs, groupBy, null, null);
    }

    @Override
    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy) {
        return toList(db().query(mTableName, columns, selection, selectionArgs, groupBy, having, orderBy),
                new ArrayList<T>());
    }

    @Override
    public PagingList<T> pagingQuery(String[] columns, String selection, String[] selectionArgs,
                                     String groupBy, int pageIndex, int pageSize) {
        return pagingQuery(columns, selection, selectionArgs, groupBy, null, null, pageIndex, pageSize);
    }

    @Override
    public PagingList<T> pagingQuery(String selection, String[] selectionArgs, int pageIndex, int pageSize) {
        return pagingQuery(null, selection, selectionArgs, null, null, null, pageIndex, pageSize);
    }

    /**
     * @param pageIndex 页数, 从 1 开始
     */
    @Override
    public PagingList<T> pagingQuery(String[] columns, String selection, String[] selectionArgs,
                                     String groupBy, String having, String orderBy, int pageIndex, int pageSize) {
        // OFFSET,COUNT form: pageIndex 3 with pageSize 20 gives "40,20", skipping 40 rows and
        // returning the next 20.
        String limit = ((pageIndex - 1) * pageSize) + "," + pageSize;
        PagingList<T> result = toList(db().query(mTableName, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit), new PagingList<T>());
        // The same query without ORDER BY or LIMIT, wrapped in COUNT(*) with the same
        // selectionArgs, gives the total across all pages.
        String all = SQLiteQueryBuilder.buildQueryString(false, mTableName, columns, selection,
                groupBy, having, null, null);
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM (" + all + ")", selectionArgs);
        try {
            // The total stays at the PagingList default if the count query returns no row.
            if (cursor.moveToFirst()) {
                result.setTotalSize(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public T queryFirstRecord(String selection, String... selectionArgs) {
        return queryFirstRecord(null, selection, selectionArgs);
    }

    @Override
    public T queryFirstRecord(String[] columns, String selection, String... selectionArgs) {
        // LIMIT 1 fetches at most one row; an empty result returns null.
        List<T> list = toList(db().query(mTableName, columns, selection, selectionArgs,
                null, null, null, "1"), new ArrayList<T>());
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<ResultSet> execQuerySQL(String sql, String... param) {
        List<ResultSet> list = new ArrayList<>();
        // Raw SQL with positional arguments; each row becomes a ResultSet keyed by column name,
        // whatever the entity class.
        Cursor cursor = db().rawQuery(sql, param);
        try {
            while (cursor.moveToNext()) {
                ResultSet row = new ResultSet();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.setValue(cursor.getColumnName(i), readColumn(cursor, i));
                }
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Chooses the Java type from the stored SQLite type of this cell: integers as Long, floats as
     * Double, text as String, blobs as byte[], and NULL as null.
     */
    private static Object readColumn(Cursor cursor, int index) {
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(index);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(index);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(index);
            default:
                return null;
        }
    }

    /**
     * Maps each Column field to a ContentValues entry: null as NULL, byte[] as a blob, Boolean as
     * 1 or 0, Double and Float as double, other Numbers as long, and anything else through
     * toString.
     */
    private ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : mFields) {
                String name = field.getAnnotation(Table.Column.class).name();
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    // Checked before the general Number case so fractional values are not
                    // truncated by longValue.
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            // The fields were made accessible in the constructor; an access failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private <L extends List<T>> L toList(Cursor cursor, L list) {
        try {
            while (cursor.moveToNext()) {
                Object entity = mClazz.getDeclaredConstructor().newInstance();
                for (Field field : mFields) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Table.Column.class).name());
                    if (index != -1 && !cursor.isNull(index)) {
                        field.set(entity, readField(cursor, index, field.getType()));
                    }
                }
                // The cast is unchecked: rows become instances of mClazz, which the caller must
                // match to T.
                list.add((T) entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Reads the cell by the field's declared type; booleans come from integers with any non-zero
     * value as true, and any other type throws IllegalArgumentException.
     */
    private static Object readField(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        } else if (type == Integer.class || type == int.class) {
            return cursor.getInt(index);
        } else if (type == Long.class || type == long.class) {
            return cursor.getLong(index);
        } else if (type == Short.class || type == short.class) {
            return cursor.getShort(index);
        } else if (type == Double.class || type == double.class) {
            return cursor.getDouble(index);
        } else if (type == Float.class || type == float.class) {
            return cursor.getFloat(index);
        } else if (type == Boolean.class || type == boolean.class) {
            return cursor.getInt(index) != 0;
        }
        throw new IllegalArgumentException("unsupported column type " + type);
    }
}
