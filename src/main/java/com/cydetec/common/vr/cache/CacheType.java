/*
 * Enumerates two cache modes, NORMAL and FORCE, with no behavior attached.
 */
package com.cydetec.common.vr.cache;

public enum CacheType {
    NORMAL, FORCE
}
