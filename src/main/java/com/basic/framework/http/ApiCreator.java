/*
 * Exposes a process-wide singleton that turns Retrofit service interfaces into implementations,
 * delegating client and Retrofit setup to OkHttpWrapper. init must run before any create call:
 * until then every create overload returns null. The plain overload uses the shared Retrofit, the
 * baseUrl overload asks OkHttpWrapper for a Retrofit at another base URL, and the two progress
 * overloads build a fresh OkHttpClient from the shared one plus one interceptor that wraps request
 * or response bodies. Base URL changes and cache clearing are passed straight to OkHttpWrapper.
 */
package com.basic.framework.http;

import com.basic.framework.http.config.IOkHttpConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description Api生成器
 */
public class ApiCreator {

    /**
     * 静态内部类单例模式
     */
    private static final class ApiCreatorHolder {
        /**
         * The holder class is loaded, and the instance built, on the first getInstance call; JVM
         * class initialization makes this creation thread-safe.
         */
        private static final ApiCreator sInstance = new ApiCreator();
    }

    /**
     * 构造函数私有化
     */
    private ApiCreator() {
        // During the holder's own initialization sInstance is still null, so the first
        // construction passes this check; any later construction only prints the exception.
        if (ApiCreatorHolder.sInstance != null) {
            try {
                throw new IllegalAccessException("非法反射构造函数");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取ApiCreator实例
     *
     * @return ApiCreator实例
     */
    public static ApiCreator getInstance() {
        return ApiCreatorHolder.sInstance;
    }

    /**
     * 是否初始化完毕标志
     */
    private boolean mInitFlag = false;

    //------------------------------------------------------------ 对外的API ------------------------------------------------------------

    /**
     * 初始化方法，只有第一次调用生效，传入一个IOkHttpConfig接口，并实现其中的方法
     *
     * @param config IOkHttpConfig接口的实现类
     */
    public void init(IOkHttpConfig config) {
        if (!mInitFlag) {
            // The wrapper is configured before the flag is set; if its init throws, the flag stays
            // false and a later init tries again.
            OkHttpWrapper.getInstance().init(config);
            mInitFlag = true;
        }
    }

    /**
     * 获取Service的示例
     *
     * @param clazz          RetrofitServiceClazz接口
     * @param baseUrlChanged 新的baseUrl
     * @return 对应的Service的示例
     */
    public <T> T create(Class<T> clazz, String baseUrlChanged) {
        // A null clazz or a missing init yields null rather than an exception, so callers must
        // check the result.
        if (clazz != null && mInitFlag) {
            return OkHttpWrapper.getInstance().getNewRetrofit(baseUrlChanged).create(clazz);
        } else return null;
    }

    /**
     * 获取Service的示例
     *
     * @param clazz RetrofitServiceClazz接口
     * @return 对应的Service的示例
     */
    public <T> T create(Class<T> clazz) {
        if (clazz != null && mInitFlag) {
            return OkHttpWrapper.getInstance().getRetrofit().create(clazz);
        } else return null;
    }

    /**
     * 获取ProgressRequestListener模式的Service的示例
     *
     * @param clazz                 RetrofitServiceClazz接口
     * @param progressRequestListener 显示Request的进度
     * @return 对应的Service的示例
     */
    public <T> T create(Class<T> clazz, ProgressRequestListener progressRequestListener) {
        if (clazz != null && mInitFlag) {
            // Each call builds a new client and Retrofit, so the progress listener is bound only
            // to the returned service and the shared client gets no extra interceptor.
            return OkHttpWrapper.getInstance().getRetrofitBuilder().client(addProgressRequestListener(progressRequestListener)).build().create(clazz);
        } else return null;
    }

    /**
     * 获取progressResponseListener模式的Service的示例
     *
     * @param clazz                  RetrofitServiceClazz接口
     * @param progressResponseListener 显示Response的进度
     * @return 对应的Service的示例
     */
    public <T> T create(Class<T> clazz, ProgressResponseListener progressResponseListener) {
        if (clazz != null && mInitFlag) {
            return OkHttpWrapper.getInstance().getRetrofitBuilder().client(addProgressResponseListener(progressResponseListener)).build().create(clazz);
        } else return null;
    }

    //------------------------------------------------------------ 内部的其他方法 ------------------------------------------------------------

    /**
     * 读取下载文件进度，加上progressResponseListener，显示进度
     *
     * @param progressResponseListener 回调显示进度的接口
     * @return 添加拦截器后的okhttpClient
     */
    private OkHttpClient addProgressResponseListener(final ProgressResponseListener progressResponseListener) {
        // 常规配置 + 一个拦截器
        OkHttpClient.Builder clientBuilder = OkHttpWrapper.getInstance().getOkHttpClient().newBuilder();
        // newBuilder copies the shared client's settings, so timeouts and existing interceptors
        // stay, and this interceptor is appended after them.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // proceed returns once headers arrive with the body still unread, so wrapping it
                // here puts ProgressResponseBody between the caller and every byte read.
                Response originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressResponseListener))
                        .build();
            }
        });
        return clientBuilder.build();
    }

    /**
     * 读取上传文件进度，加上ProgressRequestListener，显示进度
     *
     * @param progressRequestListener 回调显示进度的接口
     * @return 添加拦截器后的okhttpClient
     */
    private OkHttpClient addProgressRequestListener(final ProgressRequestListener progressRequestListener) {
        // 常规配置 + 一个拦截器
        OkHttpClient.Builder clientBuilder = OkHttpWrapper.getInstance().getOkHttpClient().newBuilder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // A request without a body, such as GET, goes out as it is.
                if (originalRequest.body() == null) {
                    return chain.proceed(originalRequest);
                }
                // The method name, URL and headers are kept; only the body is swapped for a
                // ProgressRequestBody wrapper.
                Request progressRequest = originalRequest.newBuilder()
                        .method(originalRequest.method(),
                                new ProgressRequestBody(originalRequest.body(), progressRequestListener))
                        .build();
                return chain.proceed(progressRequest);
            }
        });
        return clientBuilder.build();
    }

    /**
     * 改变baseUrl
     *
     * @param newBaseUrl 新的baseUrl
     */
    public void updateBaesUrl(String newBaseUrl) {
        OkHttpWrapper.getInstance().updateBaseUrl(newBaseUrl);
    }

    /**
     * 清除缓存，对外的API
     *
     * @return 是否清除缓存成功
     */
    public boolean clearCache() {
        return OkHttpWrapper.getInstance().clearCache();
    }
}
