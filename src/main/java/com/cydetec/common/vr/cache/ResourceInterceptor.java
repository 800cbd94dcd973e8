package com.cydetec.common.vr.cache;

/**
 * 是否拦截资源请求
 */
public interface ResourceInterceptor {
    /**
     * 资源是否需要被拦截，如果拦截返回{@code true}否则{@code false}
     * @param url 资源请求的URL
     * @return true为拦截资源自己做请求处理，false不拦截，由WebView默认处理
     */
    boolean interceptor(String url);
}
