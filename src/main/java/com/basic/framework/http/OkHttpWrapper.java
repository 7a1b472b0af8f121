/*
 * Holds the app-wide OkHttpClient and Retrofit in a lazily created singleton. init must run before
 * the Retrofit getters, which use mRetrofit directly. Until then getOkHttpClient returns null,
 * which OKHttpUtils takes as the sign to use its own client.
 */
package com.basic.framework.http;

import com.basic.framework.http.config.IOkHttpConfig;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Description 持有共用的 OkHttpClient 与 Retrofit
 */
public class OkHttpWrapper {

    /**
     * Holder idiom: the instance is created on the first getInstance, and the JVM's class
     * initialization guarantees a single instance.
     */
    private static final class OkHttpWrapperHolder {
        private static final OkHttpWrapper sInstance = new OkHttpWrapper();
    }

    public static OkHttpWrapper getInstance() {
        return OkHttpWrapperHolder.sInstance;
    }

    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;

    private OkHttpWrapper() {
    }

    /**
     * 按配置创建带缓存的 OkHttpClient 和使用 Gson 解析的 Retrofit
     */
    public void init(IOkHttpConfig config) {
        // The client gets a disk cache with the configured directory and size; Retrofit reuses the
        // same client, so both share that cache.
        mOkHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(config.getCacheDir(), config.getCacheSize()))
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(mOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    /**
     * 以新的 baseUrl 创建 Retrofit，共用的 Retrofit 不变
     */
    public Retrofit getNewRetrofit(String baseUrl) {
        // For example, a second API host can be called with the same client and Gson converter
        // while the shared Retrofit keeps the old baseUrl.
        return getRetrofitBuilder().baseUrl(baseUrl).build();
    }

    /**
     * 当前配置（baseUrl、client、Gson）的新 Builder，改动它不影响共用的 Retrofit
     */
    public Retrofit.Builder getRetrofitBuilder() {
        return mRetrofit.newBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * 替换共用 Retrofit 的 baseUrl
     */
    public void updateBaseUrl(String baseUrl) {
        // Only the Retrofit is replaced; the client and its cache stay the same.
        mRetrofit = getNewRetrofit(baseUrl);
    }

    /**
     * 清空 OkHttp 缓存
     *
     * @return 是否清除成功
     */
    public boolean clearCache() {
        // Returns false before init or when the client has no cache.
        if (mOkHttpClient == null || mOkHttpClient.cache() == null) {
            return false;
        }
        try {
            mOkHttpClient.cache().evictAll();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
