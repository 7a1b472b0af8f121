package com.basic.framework.http.config;

import java.io.File;

/**
 * OkHttpWrapper 构建 OkHttpClient 与 Retrofit 所需的配置
 */
public interface IOkHttpConfig {

    /** Retrofit 的 baseUrl，须以 "/" 结尾 */
    String getBaseUrl();

    /** OkHttp 缓存目录 */
    File getCacheDir();

    /** OkHttp 缓存大小（字节） */
    long getCacheSize();
}
