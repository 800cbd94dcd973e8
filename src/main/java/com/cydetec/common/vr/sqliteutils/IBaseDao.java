package com.cydetec.common.vr.sqliteutils;

import java.util.List;

public interface IBaseDao<T> {

    void createTable();

    void updateTable();

    void deleteTable();
    /**
     * 插入
     *
     * @param entity 要插入的实体
     */
    long insert(T entity);

    /**
     * 批量插入
     *
     * @param entities 要插入的实体集合
     * @return true 插入成功
     */
    boolean batchInsert(List<T> entities);

    /**
     * 修改操作
     *
     * @param entity        要修改的实体
     * @param whereCause    where之后的表达式
     * @param conditionArgs where表达式占位符的值或条件
     * @return 更改的行数
     */
    int update(T entity, String whereCause, String... conditionArgs);

    /**
     * 删除操作
     *
     * @param whereCause   删除条件表达式
     * @param conditionArg where表达式占位符的值
     * @return 删除的行数
     */
    int delete(String whereCause, String... conditionArg);

    // 删除全部记录
    boolean deleteAll();

    /**
     * 查询
     *
     * @return 集合
     */

    List<T> queryAll();

    List<T> query(String selection, String[] selectionArgs);

    /**
     * 查询操作
     * @param columns 查询的列
     * @param selection where之后的条件
     * @param selectionArgs where后的占位符的值
     */
    List<T> query(String[] columns, String selection,
                  String[] selectionArgs, String groupBy);

    /**
     * query查询
     */
    List<T> query(String[] columns, String selection,
                  String[] selectionArgs, String groupBy, String having,
                  String orderBy);

    /**
     * 分页查询
     *
     * @param columns       【分页查询】 查询的columns
     * @param selection     【分页查询】 where之后的条件
     * @param selectionArgs 【分页查询】 where查询之后的占位符的实际取值
     * @param groupBy       【分页查询】 分组
     * @param pageIndex     页数
     * @param pageSize      条目数 Limit offSet
     * @return 经过筛选后的结果条目
     */
    PagingList<T> pagingQuery(String[] columns, String selection, String[] selectionArgs,
                              String groupBy, int pageIndex, int pageSize);

    PagingList<T> pagingQuery(String selection,
                              String[] selectionArgs, int pageIndex, int pageSize);

    PagingList<T> pagingQuery(String[] columns, String selection, String[] selectionArgs,
                              String groupBy, String having, String orderBy, int pageIndex, int pageSize);

    /**
     * 单个条件查询, 返回查询结果的第一条数据
     *
     * @param selection     where之后的条件
     * @param selectionArgs where之后的占位符的实际的值
     * @return 查询结果第一条的值
     */
    T queryFirstRecord(String selection, String... selectionArgs);

    /**
     * 单一查询条件
     *
     * @param columns       【单一查询条件】 查询的columns
     * @param selection     where之后的条件
     * @param selectionArgs where之后占位符的实际值
     * @return 查询结果第一条记录
     */
    T queryFirstRecord(String[] columns, String selection, String... selectionArgs);

    // 执行sql
    List<ResultSet> execQuerySQL(String sql, String... param);
}
