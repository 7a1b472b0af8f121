/*
 * Sends asynchronous OkHttp calls: JSON GET or POST with a chosen cache mode, and multipart
 * uploads with write progress. Both build a Request with a url, a tag and optional headers. The
 * request is queued on OkHttpWrapper's client if it is initialized, otherwise on a lazily created
 * local client. The callback gets onStart before queueing and onFinish after the failure or
 * response callback, even when that callback throws.
 */
package com.basic.framework.http;

import com.basic.framework.http.httpAnnotation.enums.CacheType;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description 异步的 JSON 请求与文件上传
 */
public class OKHttpUtils {

    public enum NetworkMethod {
        GET, POST
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Fallback client, created once on first need.
     */
    private static OkHttpClient sOkHttpClient;

    /**
     * OkHttpWrapper 已初始化时用它的 client，否则用本类自己的
     */
    private static synchronized OkHttpClient getClient() {
        // synchronized so concurrent first calls create only one fallback client.
        OkHttpClient client = OkHttpWrapper.getInstance().getOkHttpClient();
        if (client != null) {
            return client;
        }
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }

    /**
     * GET 不带请求体（参数已在 url 中），POST 以 application/json 发送 json
     */
    public static void requestPostJSONRequestBody(String url, CacheType cacheType, NetworkMethod method, String json,
                                                  Headers headers, Object tag, Callback callback) {
        Request.Builder builder = newBuilder(url, headers, tag);
        // DEFAULT sets no cache control and leaves OkHttp's normal HTTP cache rules.
        if (cacheType == CacheType.NO_CACHE) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        } else if (cacheType == CacheType.FORCE_CACHE) {
            builder.cacheControl(CacheControl.FORCE_CACHE);
        }
        // Any method other than GET posts json; json is ignored for GET.
        if (method == NetworkMethod.GET) {
            builder.get();
        } else {
            builder.post(RequestBody.create(JSON, json));
        }
        enqueue(builder.build(), callback);
    }

    /**
     * 以 POST 上传 MultipartBody，写出进度回调给 listener
     */
    public static void uploadFile(String url, MultipartBody body, Headers headers, Object tag, Callback callback,
                                  ProgressRequestListener listener) {
        // The body is wrapped so every chunk written reports progress to listener.
        Request request = newBuilder(url, headers, tag).post(new ProgressRequestBody(body, listener)).build();
        enqueue(request, callback);
    }

    private static Request.Builder newBuilder(String url, Headers headers, Object tag) {
        // The tag is attached so the call can be matched later, for example to cancel it.
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            builder.headers(headers);
        }
        return builder;
    }

    /**
     * 请求前回调 onStart，结束（成功或失败）后回调 onFinish
     */
    private static void enqueue(Request request, final Callback callback) {
        // onStart runs on the caller's thread before queueing; the remaining callbacks run on
        // OkHttp's dispatcher thread.
        callback.onStart();
        getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    callback.onFailure(call, e);
                } finally {
                    // In finally, so onFinish follows even if onFailure throws.
                    callback.onFinish();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callback.onResponse(call, response);
                } finally {
                    // In finally, so onFinish follows even if onResponse throws.
                    callback.onFinish();
                }
            }
        });
    }
}
