/*
 * Hook given one response of type T; it returns nothing.
 */
package com.cydetec.common.vr.rtc.net.api;

/**
 * 用于筛选数据
 */
public interface ResponseFilter<T> {
    void doFilter(T response);
}
