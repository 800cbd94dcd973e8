/*
 * Builds a DAO for VrCacheConfig over a SQLite file through DaoFactory, creates its table, and
 * round-trips two rows: one fully filled, and one whose pano index and config are null.
 */
package com.cydetec.common.vr.sqliteutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydetec.common.vr.dao.VrCacheConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoFactoryTest {

    /** VrCacheConfig 按 @Table 注解建表、存入、读回；空列读回为 null */
    @Test
    public void storesAndReadsAVrCacheConfigRow() {
        IBaseDao<VrCacheConfig> dao = DaoFactory.createGenericDao(
                new DbSqlite(RuntimeEnvironment.getApplication(), "dao_test.db"), VrCacheConfig.class);
        dao.createTable();
        dao.insert(new VrCacheConfig("w1_3", "w1", 3, "{\"a\":1}".getBytes()));
        dao.insert(new VrCacheConfig("w2_null", "w2", null, null));

        // Selection arguments are strings, so the integer column pano_index is matched with "3".
        VrCacheConfig row = dao.queryFirstRecord("work_code = ? AND pano_index = ?", "w1", "3");
        assertEquals("w1_3", row.cacheId);
        assertEquals(Integer.valueOf(3), row.panoIndex);
        // The config column is stored as bytes, and getConfigJson must return the same JSON text
        // that was written.
        assertEquals("{\"a\":1}", row.getConfigJson());
        VrCacheConfig empty = dao.queryFirstRecord("work_code = ?", "w2");
        assertNull(empty.panoIndex);
        assertNull(empty.config);
    }
}
