/*
 * Reads and writes VrCacheConfig rows in a local SQLite file through a generic DAO, keyed by a
 * work code plus an optional pano index. The constructor creates the table before any query runs.
 * Saving tries an update first and inserts only when nothing matched, so a key that already has a
 * row is overwritten instead of duplicated.
 */
package com.cydetec.common.vr.util;

import android.content.Context;

import com.cydetec.common.vr.dao.VrCacheConfig;
import com.cydetec.common.vr.sqliteutils.DaoFactory;
import com.cydetec.common.vr.sqliteutils.DbSqlite;
import com.cydetec.common.vr.sqliteutils.IBaseDao;

/**
 * VR 缓存配置的数据库读写
 */
public class DbUtils {
    private static final String DB_NAME = "vr_cache.db";

    private final IBaseDao<VrCacheConfig> mVrCacheConfigDao;

    public DbUtils(Context context) {
        mVrCacheConfigDao = DaoFactory.createGenericDao(new DbSqlite(context, DB_NAME), VrCacheConfig.class);
        // Runs in the constructor so the table is ready before the first read or write.
        mVrCacheConfigDao.createTable();
    }

    public VrCacheConfig getVrCacheConfig(String workCode, Integer panoIndex) {
        if (workCode == null) {
            return null;
        }
        if (panoIndex == null) {
            // SQL "= ?" never matches NULL, so a null index needs IS NULL; a non-null index is
            // bound as a string.
            return mVrCacheConfigDao.queryFirstRecord("work_code = ? AND pano_index IS NULL", workCode);
        }
        return mVrCacheConfigDao.queryFirstRecord("work_code = ? AND pano_index = ?", workCode, String.valueOf(panoIndex));
    }

    /**
     * 按 work_code + pano_index 插入或替换一条配置
     */
    public void saveVrCacheConfig(VrCacheConfig config) {
        if (config.cacheId == null) {
            // A missing cacheId is built from both key parts: work "w1" with index 3 gives "w1_3",
            // and with a null index gives "w1_null".
            config.cacheId = config.workCode + "_" + config.panoIndex;
        }
        // rows is the count the update reports; zero means no row has this key yet, so the config
        // is inserted instead.
        int rows;
        if (config.panoIndex == null) {
            rows = mVrCacheConfigDao.update(config, "work_code = ? AND pano_index IS NULL", config.workCode);
        } else {
            rows = mVrCacheConfigDao.update(config, "work_code = ? AND pano_index = ?",
                    config.workCode, String.valueOf(config.panoIndex));
        }
        if (rows == 0) {
            mVrCacheConfigDao.insert(config);
        }
    }
}
