/*
 * A row type that the @Table annotations map to vr_cache_config, holding a cached config blob
 * keyed by a unique, non-null cacheId, together with its required workCode and an optional pano
 * index.
 */
package com.cydetec.common.vr.dao;

import com.cydetec.common.vr.sqliteutils.Table;

/**
 * VR 拿配置信息。的缓存。
 */

@Table(name = "vr_cache_config")
public class VrCacheConfig {
    @Table.Column(name = "cache_id", type = "TEXT", isUnique = true, isPrimaryKey = true, isNull = false)
    public String cacheId;

    @Table.Column(name = "work_code", type = "TEXT", isNull = false)
    public String workCode;

    @Table.Column(name = "pano_index", type = "INTEGER")
    public Integer panoIndex;

    @Table.Column(name = "config", type = "BLOB")
    public byte[] config;

    public VrCacheConfig() {
    }

    @SuppressWarnings("WeakerAccess")
    public VrCacheConfig(String cacheId, String workCode, Integer panoIndex, byte[] config) {
        this.cacheId = cacheId;
        this.workCode = workCode;
        this.panoIndex = panoIndex;
        this.config = config;
    }

    @SuppressWarnings("WeakerAccess")
    public String getConfigJson() {
        if (config == null) {
            return null;
        } else {
            // Decodes with the platform default charset, and returns null when no blob is stored.
            return new String(config);
        }
    }
}
