package com.basic.framework.http.httpAnnotation.enums;

/**
 * 请求的缓存方式，由 OKHttpUtils 转为 okhttp3.CacheControl
 */
public enum CacheType {
    /** 不设 CacheControl，按 HTTP 缓存规则 */
    DEFAULT,
    /** 不用缓存，总是请求网络（CacheControl.FORCE_NETWORK） */
    NO_CACHE,
    /** 只用缓存，不请求网络（CacheControl.FORCE_CACHE） */
    FORCE_CACHE
}
