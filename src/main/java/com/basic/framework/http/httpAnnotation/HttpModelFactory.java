/*
 * Turns an annotated Java interface into a working HTTP client by handing out a
 * java.lang.reflect.Proxy whose handler converts each interface call into a network request. A
 * call is posted to one background HandlerThread, where the method's @HttpMethod and
 * @HttpRequstParam and the parameter annotations (@Param, @ResponseCallback, @UploadParam,
 * @Replace) are read and the work is dispatched to request or upload. Both build the URL with
 * getUrl and fill {name} path segments with replaceUrlParams, then pass a Callback to OKHttpUtils
 * that routes into onResponse or onFailure. Those hide the progress view and post every
 * ICreateDataCallback call to the main looper. Shared static state is the two lazily created
 * handlers and the proxy cache keyed by interface class.
 */
package com.basic.framework.http.httpAnnotation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.basic.framework.Util.LoggerUtils;
import com.basic.framework.config.FrameworkConfig;
import com.basic.framework.http.Callback;
import com.basic.framework.http.ICreateDataCallback;
import com.basic.framework.http.OKHttpUtils;
import com.basic.framework.http.ProgressRequestListener;
import com.basic.framework.http.httpAnnotation.annotation.HttpMethod;
import com.basic.framework.http.httpAnnotation.annotation.HttpRequstParam;
import com.basic.framework.http.httpAnnotation.annotation.Param;
import com.basic.framework.http.httpAnnotation.annotation.Replace;
import com.basic.framework.http.httpAnnotation.annotation.ResponseCallback;
import com.basic.framework.http.httpAnnotation.annotation.UploadParam;
import com.basic.framework.http.httpAnnotation.enums.HttpMethodType;
import com.basic.framework.http.httpAnnotation.enums.ResultType;
import com.basic.framework.mvp.view.BaseView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds only static members and static state; all requests from all proxies share the same
 * background thread and main-thread handler.
 */
public class HttpModelFactory {

    public static final String TAG = HttpModelFactory.class.getSimpleName();
    /**
     * Bound to the background HandlerThread, so request building for every proxy runs there one
     * task at a time; stays null until the first getHttpModel call runs initHandler.
     */
    private static Handler requestHandler;
    /**
     * Posts to the main looper; progress display, upload progress and every ICreateDataCallback
     * result are delivered through it.
     */
    private static Handler mainHandler;
    /**
     * A plain HashMap keyed by the interface Class, so repeated getHttpModel calls for one
     * interface return the same proxy instance.
     */
    private static Map<Class, Object> proxyCache = new HashMap<>();//代理对象缓存


    /**
     * 内部类，URL替换参数
     */
    static class ReplaceParam {

        public Replace replace;
        public String[] values;

        /**
         * Only stores both references; the pairing of keys and values is checked later in
         * replaceAnnotationParam.
         */
        public ReplaceParam(Replace replace, String[] values) throws Exception {
            this.replace = replace;
            this.values = values;
        }
    }

    /**
     * 借助java反射机制 实现由interface生成http实现对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T getHttpModel(Class<T> inter) {

        // 这里简单实现缓存 ，可以屏蔽下
        T t;
        // The proxy implements only this one interface, so every non-Object method it receives is
        // declared there.
        final Class[] interfaces = new Class[]{inter};

        // Runs before any proxy exists, so requestHandler is non-null by the time invoke posts to
        // it.
        initHandler();
        // A cache hit skips building a new InvocationHandler; the cast is unchecked but the cache
        // only stores proxies created for the same key.
        if ((t = (T) proxyCache.get(inter)) == null) {

            InvocationHandler invocationHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                    // toString、hashCode、equals 由处理器自己应答，不发请求
                    if (method.getDeclaringClass() == Object.class) {
                        // Invoked on the handler rather than the proxy, so the proxy's equals and
                        // hashCode are those of this anonymous handler, which is one per cached
                        // interface.
                        return method.invoke(this, args);
                    }
                    //核心代码，只要执行流经过这里，就会执行相应的Http操作
                    try {
                        // The caller returns at once; annotations and arguments are read later on
                        // the background thread, so changes the caller makes to a passed Map
                        // before that point are seen by the request.
                        requestHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // One entry per declared parameter, so index i matches args[i];
                                // for a method with no parameters args is null but this array is
                                // empty, so the loop never reads args.
                                Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                                HttpMethod httpMethod = method.getAnnotation(HttpMethod.class);
                                HttpRequstParam httpRequstParam = method.getAnnotation(HttpRequstParam.class);

                                BaseView baseView = null;
                                ReplaceParam replaceParam = null;
                                Object params = null;
                                Object muiltPartObject = null;
                                ICreateDataCallback callback = null;

                                // If two arguments carry the same annotation, the later one
                                // overwrites the earlier, because each branch simply assigns.
                                for (int i = 0; i < parameterAnnotations.length; i++) {
                                    //循环排除参数为NULL的情况
                                    if (args[i] != null) {
                                        for (Annotation parameterAnnotation : parameterAnnotations[i]) {
                                            Class clazz = parameterAnnotation.annotationType();
                                            // A @Param argument is used as request data only when
                                            // it is a Map, JSONObject or String, and as the
                                            // progress view only when it is a BaseView; arguments
                                            // of other types are ignored.
                                            if (clazz == Param.class) {
                                                // 支持空参情况，也支持(Map<String,Object>,JSONObject，String 三种状态
                                                if (args[i] instanceof Map || args[i] instanceof JSONObject
                                                        || args[i] instanceof String) {
                                                    params = args[i];
                                                }
                                                if (args[i] instanceof BaseView) {
                                                    baseView = (BaseView) args[i];
                                                }
                                            } else if (clazz == ResponseCallback.class) {
                                                // An argument annotated @ResponseCallback that is
                                                // not an ICreateDataCallback leaves callback null,
                                                // which ends the request just below.
                                                if (args[i] instanceof ICreateDataCallback) {
                                                    callback = (ICreateDataCallback) args[i];
                                                }
                                            } else if (clazz == UploadParam.class) {
                                                // checkUploadParam admits Bitmap, File, List or Map;
                                                // any other type leaves muiltPartObject null, and
                                                // upload then returns without sending anything.
                                                if (checkUploadParam(args[i])) {
                                                    muiltPartObject = args[i];
                                                }
                                            } else if (clazz == Replace.class) {
                                                try {
                                                    // If the argument is not a String[], the cast
                                                    // throws, the exception is printed, and replaceParam
                                                    // stays null, so replaceUrlParams falls back to
                                                    // taking values from params.
                                                    Replace replace = (Replace) parameterAnnotation;
                                                    // values is paired by index with replace.keys()
                                                    // later in replaceAnnotationParam.
                                                    replaceParam = new ReplaceParam(replace, (String[]) args[i]);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                    }

                                }
                                // 此项目规定，所有请求必须带回调参数来接受请求结果；没有则放弃本次请求，
                                // 在请求线程里抛出会使进程退出
                                if (!(callback instanceof ICreateDataCallback)) {
                                    // Returning here happens before showPregress, so no progress
                                    // view is shown for a dropped call.
                                    LoggerUtils.info(TAG, "回调参数不是 com.basic.framework.http.ICreateDataCallback 类型");
                                    return;
                                }
                                // 参数仅支持 Map、JSONObject、String
                                if (params != null) {
                                    // Guards the request paths, which only understand these three
                                    // parameter types.
                                    if (!(params instanceof Map) && !(params instanceof JSONObject)
                                            && !(params instanceof String)

                                            ) {
                                        throw new RuntimeException("参数仅支持Map,JSONObject,String三种格式");
                                    }
                                }
                                // Without @HttpRequstParam there is no host or path to build a URL
                                // from, so the call is dropped without notifying the callback.
                                if (httpRequstParam == null) {
                                    return;
                                }

                                // Progress is hidden again only from onFailure or onResponse,
                                // which run once OKHttpUtils reports a result.
                                showPregress(baseView); // 分发给 BaseView 来 加载 视图,注意 在 主线程

                                HttpMethodType methodType = httpMethod.value();
                                // GET and POST share request; UPLOAD goes to upload; any other
                                // HttpMethodType value leads to no request at all.
                                if (methodType == HttpMethodType.POST || methodType == HttpMethodType.GET) { // 异步请求
                                    request(baseView, params, replaceParam, httpMethod, httpRequstParam, callback);
                                } else if (methodType == HttpMethodType.UPLOAD) { // 上传操作
                                    upload(baseView, replaceParam, params, muiltPartObject, httpRequstParam, callback);
                                }

                            }
                        });
                    } catch (Throwable t) {
                        // Only covers posting the Runnable; exceptions thrown inside run happen
                        // later on the request thread and are not caught here.
                        t.printStackTrace();
                    }
                    // Every interface method gets null back, so it should return void. A
                    // primitive return type would fail when Java unboxes the null.
                    return null;
                }
            };

            // Uses this class's class loader to define the proxy class for the single interface.
            t = (T) Proxy.newProxyInstance(HttpModelFactory.class.getClassLoader(), interfaces, invocationHandler);
            proxyCache.put(inter, t);
        }
        return t;
    }

    /**
     * 初始化Handler
     */
    private static void initHandler() {

        // Both handlers are created together, so checking requestHandler alone tells whether
        // initialisation has run.
        if (requestHandler == null) {
            final HandlerThread handlerThread = new HandlerThread(TAG, 5);
            handlerThread.start();
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // usable immediately.
            requestHandler = new Handler(handlerThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * 上传多张图片或二进制文件
     *
     * @param baseView          接口界面
     * @param replaceParam      替换对象
     * @param params            参数
     * @param muiltPartObject   文件
     * @param httpRequstParam   请求参数配置
     * @param callback          回调
     */
    private static void upload(final BaseView baseView,
                               ReplaceParam replaceParam, Object params,
                               Object muiltPartObject, final HttpRequstParam httpRequstParam,
                               final ICreateDataCallback callback) {

        // No acceptable upload argument means nothing is sent and neither callback method is
        // called.
        if (muiltPartObject == null) {
            return;
        }
        // 获取请求路径
        String url = getUrl(httpRequstParam);

        // FORM type sends the body as multipart/form-data, mixing file parts and text fields.
        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // 添加文件参数
        addMutiPart(muiltPartObject, builder);
        // 添加其他参数
        if (params instanceof Map) {
            // Only a Map adds text fields; a JSONObject or String params value is not sent in the
            // upload and only serves URL placeholder replacement.
            final Map map = (Map) params;
            for (Object aKeys : map.keySet()) {
                // Each value is sent as its toString() text, for example an Integer 5 becomes the
                // field value "5".
                String value = map.get(aKeys).toString();
                builder.addFormDataPart(aKeys.toString(), value);
            }
        }
        // 创建请求体
        MultipartBody body = builder.build();
        // Runs after the form fields were copied, so a Map key used for a {name} segment is also
        // sent as a form field.
        final String finalUrl = replaceUrlParams(url, replaceParam, params);
        LoggerUtils.info(TAG, httpRequstParam.alias() + "  Request_url:" + finalUrl);
        // Extra headers come from callback.heads() when it is non-null, and callback.tag() is
        // handed to OKHttpUtils along with the request.
        OKHttpUtils.uploadFile(finalUrl, body, callback.heads() != null ? Headers.of(callback.heads()) : null, callback.tag(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpModelFactory.onFailure(baseView, e, callback, httpRequstParam);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpModelFactory.onResponse(baseView, response, finalUrl, callback, httpRequstParam);
            }
        }, new ProgressRequestListener() {
            @Override
            public void onRequestProgress(final long bytesWritten, final long contentLength, final boolean done) {
                // Progress arrives on the upload thread, so each update is reposted to the main
                // looper before reaching the callback.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.uploadProgress(getPercent(bytesWritten, contentLength), done);
                        }
                    });
                }
            }

            // Integer percentage by long division: 512 of 2048 bytes gives 100 * 512 / 2048 = 25.
            private int getPercent(long progress, long count) {

                int percent = 0;
                try {
                    // A contentLength of 0 throws ArithmeticException, which is caught so the
                    // percentage reported is 0.
                    percent = (int) (100 * progress / count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return percent;
            }
        });

    }

    /**
     * 添加上传部分
     */
    private static MultipartBody addMutiPart(Object muiltPartObject, MultipartBody.Builder builder) {

        // For a Map, each String key becomes the form field name of its value's parts; entries
        // with non-String keys are skipped.
        if (muiltPartObject instanceof Map) {

            Map map = (Map) muiltPartObject;
            for (Object aKeys : map.keySet()) {

                if (aKeys instanceof String) {
                    // The value may itself be a Bitmap, File, byte[] or List, each handled by
                    // addMutiPartParams.
                    addMutiPartParams((String) aKeys, map.get(aKeys), builder);
                }

            }
        } else {
            // 多张图片
            addMutiPartParams("", muiltPartObject, builder);
        }
        // Building here does not consume the builder; upload builds again after adding text
        // fields.
        return builder.build();
    }

    /**
     * 添加文件等数据区
     */
    private static void addMutiPartParams(String key, Object muiltPartObject, MultipartBody.Builder builder) {

        // Values of any other type are skipped without error.
        if (muiltPartObject instanceof Bitmap) {
            addBitMapPart(key, (Bitmap) muiltPartObject, builder);
        } else if (muiltPartObject instanceof File) {
            addFilePart(key, (File) muiltPartObject, builder);
        } else if (muiltPartObject instanceof byte[]) {
            addBytesPart(key, (byte[]) muiltPartObject, builder);
        } else if (muiltPartObject instanceof List) {

            // Every list element is added under the same field name, so the server receives
            // repeated parts; elements of other types, including nested lists, are skipped.
            for (int i = 0; i < ((List) muiltPartObject).size(); i++) {
                Object obj = ((List) muiltPartObject).get(i);
                if (obj instanceof Bitmap) {
                    addBitMapPart(key, (Bitmap) obj, builder);
                } else if (obj instanceof File) {
                    addFilePart(key, (File) obj, builder);
                } else if (obj instanceof byte[]) {
                    addBytesPart(key, (byte[]) obj, builder);
                }
            }
        }
    }

    /**
     * 添加文本数据区
     *
     * @param key     键
     * @param file    文件
     * @param builder 请求体
     */
    private static void addFilePart(String key, File file, MultipartBody.Builder builder) {
        // Every file part is labelled with this text media type, whatever the file contains.
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

        String filename = file.getName();
        String suffix = "";
        try {
            // Keeps the text after the last dot: "photo.png" gives ".png"; with no dot,
            // lastIndexOf returns -1 and "README" gives ".README".
            suffix = "." + filename.substring(filename.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body reads its bytes from the file when OkHttp writes the request, not at this
        // point.
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
        String filekey = "file";
        if (!TextUtils.isEmpty(key)) {
            filekey = key;
        }
        // The original file name is not sent; the server sees "android_file_" plus the current
        // milliseconds plus the suffix, so two parts added in the same millisecond share a name.
        builder.addFormDataPart(filekey, "android_file_" + System.currentTimeMillis() + suffix, fileBody);

    }


    /**
     * 添加图片数据区
     *
     * @param key     添加图片区域
     * @param bitmap  图片转二进制数组
     * @param builder 请求体
     */
    private static void addBitMapPart(String key, Bitmap bitmap, MultipartBody.Builder builder) {
        //bitmap>>>>>>>>流转数组
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole image is JPEG-encoded at quality 100 into memory before the request is built.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), bytes);
        String filekey = "file";
        if (!TextUtils.isEmpty(key)) {
            filekey = key;
        }
        // Same naming scheme as files, using the current milliseconds, with the default field name
        // "file" when no key was given.
        builder.addFormDataPart(filekey, "android_img_" + System.currentTimeMillis() + " .jpg", fileBody);

    }

    /**
     * 添加数组数据区
     *
     * @param key     键
     * @param bytes   数组
     * @param builder 请求体
     */
    private static void addBytesPart(String key, byte[] bytes, MultipartBody.Builder builder) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), bytes);
        String filekey = "file";
        if (!TextUtils.isEmpty(key)) {
            filekey = key;
        }
        builder.addFormDataPart(filekey, "android_img_" + System.currentTimeMillis() + " .jpg", fileBody);

    }

    /**
     * 参数检验
     *
     * @param uploadParam 参数
     * @return 参数的正误
     */
    private static boolean checkUploadParam(Object uploadParam) {
        // Only the outer type is checked; the contents of a List or Map are sorted out later in
        // addMutiPartParams.
        if (uploadParam instanceof Bitmap) {
            return true;
        }
        if (uploadParam instanceof File) {
            return true;
        }
        if (uploadParam instanceof List) {
            return true;
        }
        if (uploadParam instanceof Map) {
            return true;
        }
        return false;
    }

    /**
     * 请求
     */
    private static void request(final BaseView baseView,
                                Object params,
                                ReplaceParam replaceParam,
                                HttpMethod httpMethod,
                                final HttpRequstParam httpRequstParam,
                                final ICreateDataCallback callback) {
        // 1、获取URL
        String url = getUrl(httpRequstParam);
        // 2、判断是否为GET请求
        OKHttpUtils.NetworkMethod type = httpMethod.value() == HttpMethodType.GET ? OKHttpUtils.NetworkMethod.GET : OKHttpUtils.NetworkMethod.POST;
        // Any HttpMethodType other than GET that reaches here is sent as POST.
        boolean isGet = OKHttpUtils.NetworkMethod.GET == type;
        // Computed for both methods because GET still needs params for the query string and URL
        // replacement, even though its body is cleared.
        String jsonParmas = getRequestBody(params);
        if (isGet) {
            //如果是GET有参请求  将参数写到URL中
            url = addGetQueryParams(url, params);
            // A GET request hands OKHttpUtils an empty body string.
            jsonParmas = "";
        } else {
            // Only the POST body is logged; for GET the parameters appear in the logged URL.
            LoggerUtils.info(TAG, httpRequstParam.alias() + "  Request_params:" + jsonParmas);
        }
        // Runs after the query was appended, which is why replaceUrlParams cuts off the part from
        // "?" before replacing.
        final String finalUrl = replaceUrlParams(url, replaceParam, params);
        LoggerUtils.info(TAG, httpRequstParam.alias() + "  Request_url:" + finalUrl);
        // The annotation's CacheType is passed through to OKHttpUtils unchanged.
        OKHttpUtils.requestPostJSONRequestBody(finalUrl, httpRequstParam.CacheType(), type, jsonParmas, callback.heads() != null ? Headers.of(callback.heads()) : null,
                callback.tag(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        HttpModelFactory.onFailure(baseView, e, callback, httpRequstParam);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        HttpModelFactory.onResponse(baseView, response, finalUrl, callback, httpRequstParam);
                    }
                });
    }

    /**
     * 在主线程隐藏进度
     */
    private static void hideProgress(final BaseView baseView) {
        // A null view means the request was made without a @Param BaseView; there is nothing to
        // hide.
        if (baseView != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    baseView.hideProgress();
                }
            });
        }

    }

    /**
     * 在主线程显示进度
     * @param baseView 自定义的View接口
     */
    private static void showPregress(final BaseView baseView) {
        // Posting is needed because this is called from the background request thread, not the
        // main thread.
        if (baseView != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    baseView.showProgress();
                }
            });
        }
    }

    /**
     * 拼接URL形参
     * @param httpRequstParam 请求参数
     * @return url
     */
    @NonNull
    private static String getUrl(HttpRequstParam httpRequstParam) {
        // urlPath is appended as is, with no slash handling: host "h/" and urlPath "user/{id}"
        // give "h/user/{id}", and host "h" gives "huser/{id}".
        String url = httpRequstParam.host();
        // An empty host annotation falls back to the framework-wide address from FrameworkConfig.
        url = TextUtils.isEmpty(url) ? FrameworkConfig.getUrlAddress() : url;
        url += httpRequstParam.urlPath();
        return url;

    }

    /**
     * 替换URL地址的{}参数
     * @param url          地址
     * @param replaceParam 参数对象
     * @return url
     */
    private static String replaceUrlParams(String url, ReplaceParam replaceParam, Object params) {

        try {
            // Without any "{" the URL is returned unchanged.
            if (url != null && url.indexOf("{") >= 0) {
                // GET 的查询串已拼在 url 后，只替换其前的路径
                final String query = url.indexOf("?") >= 0 ? url.substring(url.indexOf("?")) : "";
                // String.split drops trailing empty strings, so a trailing slash is lost:
                // "base/{id}/" with id 7 comes back as "base/7".
                final String[] splits = url.substring(0, url.length() - query.length()).split("/");
                for (int i = 0; i < splits.length; i++) {
                    String s = splits[i].trim();
                    // A segment counts as a placeholder when its trimmed text starts with "{";
                    // "{id}" gives the key "id".
                    if (s.startsWith("{")) {
                        String key = s.replace("{", "").replace("}", "");
                        // When a @Replace argument was given it is the only source; params are not
                        // consulted even if the key is missing from the annotation.
                        if (replaceParam != null) {
                            replaceAnnotationParam(replaceParam, splits, i, key);
                            continue;
                        }
                        // A Map must contain the key; a String or JSONObject is parsed again for
                        // each placeholder.
                        if (params instanceof Map && ((Map) params).containsKey(key.trim())) {
                            replaceMapParam((Map) params, splits, i, key);
                        } else if (params instanceof String) {
                            replaceJsonParam((String) params, splits, i, key);
                        } else if (params instanceof JSONObject) {
                            replaceJsonParam(params.toString(), splits, i, key);
                        }
                    }
                }
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < splits.length; i++) {
                    // Segments still starting with "{" found no value and are dropped together
                    // with their slash.
                    if (!splits[i].startsWith("{")) {
                        buffer.append(splits[i]);
                        buffer.append("/");
                    }

                }
                // Removes the final slash and puts the query back: ["base","user","7"] gives
                // "base/user/7" plus "?p=1". If every segment was dropped, substring(0, -1)
                // throws, and the catch returns the URL unchanged.
                return buffer.substring(0, buffer.length() - 1) + query;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * params参数替换URL地址的反括号内容
     *
     * @param params Object
     * @param splits 参数合集
     * @param i      序号
     * @param key    键值
     * @throws Exception
     */
    private static void replaceJsonParam(String params, String[] splits, int i, String key) throws Exception {
        // Parses a fresh object, so removing the matched key only affects this local copy and the
        // request body still carries the field.
        JSONObject jsonObject = new JSONObject(params);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (next.trim().equals(key.trim())) {
                // optString turns the matched value into text, for example a number 7 gives "7".
                splits[i] = jsonObject.optString(next);
                iterator.remove();
            }
        }
    }

    /**
     *  Map参数替换URL地址的反括号内容
     *
     * @param map    参数HashMap
     * @param splits 参数合集
     * @param i      序号
     * @param key    键值
     */
    private static void replaceMapParam(Map map, String[] splits, int i, String key) {
        try {
            // A non-String value makes the cast throw; the placeholder then stays and is dropped
            // when the URL is rebuilt.
            splits[i] = (String) map.get(key.trim());
            // Removes the key from the caller's own Map. The body, query or form fields of this
            // request were already built from it, so the removal only shows in the Map afterwards.
            map.remove(key.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注解参数替换URL地址的反括号内容
     *
     * @param replaceParam 参数合集
     * @param splits       参数列表
     * @param i            序号
     * @param key          键值
     */
    private static void replaceAnnotationParam(ReplaceParam replaceParam, String[] splits, int i, String key) {
        // Keys and values pair by index. A missing values entry throws inside the try and is only
        // printed. When several keys match, the last one wins; when none match, the placeholder is
        // dropped.
        String[] rkeys = replaceParam.replace.keys();
        for (int j = 0; j < rkeys.length; j++) {
            try {
                if ((rkeys[j].trim()).equals(key.trim())) {
                    splits[i] = replaceParam.values[j].trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拼接get请求参数
     *
     * @param url    地址
     * @param params 参数
     * @return 标准的有参URL
     */
    private static String addGetQueryParams(String url, Object params) {
        // With params that are null or of another type, this stays null and keySet throws; the
        // catch then returns the URL with no "?" added.
        Map queryStringParmas = null;
        try {

            // Invalid JSON text throws here, so the URL is returned without a query.
            if (params instanceof String) {
                params = new JSONObject((String) params);
            }
            if (params instanceof JSONObject) {
                // Each value goes into the query as the JSON holds it, so {"page":1} gives "page=1".
                JSONObject jsonObject = (JSONObject) params;
                queryStringParmas = new HashMap();
                for (Iterator it = jsonObject.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    queryStringParmas.put(key, jsonObject.get(key));
                }
            }
            // A Map is used directly, so its own iteration order decides the parameter order.
            if (params instanceof Map) {
                queryStringParmas = (Map) params;
            }
            Set keys = queryStringParmas.keySet();

            int count = 0;
            // Keys are appended as they are and values URL-encoded as UTF-8. For example, {a=1,
            // b=x y} gives "url?a=1&b=x+y", in map iteration order. An empty map gives "url?".
            String queryStr = "?";
            for (Object aKey : keys) {
                if (count != 0) {
                    queryStr += "&";
                }
                // Non-String Map keys make this cast throw, and the whole query is abandoned in
                // favour of the bare URL.
                String key = (String) aKey;
                queryStr += key + "=" + URLEncoder.encode(String.valueOf(queryStringParmas.get(key)), "UTF-8");
                count++;
            }
            return url + queryStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 请求错误返回
     */
    private static void onFailure(final BaseView baseView, final IOException e, final ICreateDataCallback callback, HttpRequstParam httpRequstParam) {
        // The view's progress is hidden and the callback gets the exception message, which may be
        // null.
        LoggerUtils.info(TAG, httpRequstParam.alias() + " IOException:" + e.getMessage());
        hideProgress(baseView);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResponseFailure(e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 请求成功返回
     *
     * @param baseView       视图接口
     * @param response       响应
     * @param requesturl     请求地址
     * @param callback       回调
     * @param httpRequstParam 请求配置参数
     * @throws IOException
     */
    private static void onResponse(final BaseView baseView, final Response response,
                            String requesturl, final ICreateDataCallback callback,
                            HttpRequstParam httpRequstParam) throws IOException {
        // Hidden first so the progress view goes away whatever happens to the body below.
        hideProgress(baseView);
        //解析数据
        final String responseStr = response.body().string();
        LoggerUtils.info(TAG, httpRequstParam.alias() + "  Response url:" + requesturl + "  code:" + response.code() + "  返回结果:" + responseStr);
        // Without a callback the response is only logged.
        if (callback == null) {
            return;
        }
        try {
            // Only status 200 counts as success; any other code, including other 2xx codes, goes
            // to netWrokError.
            if (response.code() != 200) {
                netWrokError(requesturl, callback, httpRequstParam);
                return;
            }
            //获取回调的泛型类型
            final Type[] actualTypeArguments = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments();
            // Returning true stops delivery before onResponse and before any parsing.
            if (callback.intercept(responseStr)) {
                return;
            }
            //回调完全数据
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResponse(responseStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (actualTypeArguments == null || actualTypeArguments.length == 0) {
                return;
            }
            // Any resultType outside these three branches gets only the raw string callback.
            ResultType resultType = httpRequstParam.resultType();
            if (resultType == ResultType.OBJECT) {
                //创建对象
                final Object object = callback.createObject(responseStr, actualTypeArguments[0]);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onCreateObjectSucceed(object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (resultType == ResultType.LIST) {
                //解析数组对象
                final List arrays = callback.createArray(responseStr, actualTypeArguments[0]);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onCreateListSucceed(arrays);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (resultType == ResultType.STRING) {
                //原字符串解析
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // STRING results are passed as the raw response text through
                            // onCreateObjectSucceed.
                            callback.onCreateObjectSucceed(responseStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A parse failure after onResponse was already posted means the callback receives
            // onResponse and then onResponseFailure.
            e.printStackTrace();
            try {
                netWrokError(requesturl, callback, httpRequstParam);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 服务器错误，在主线程回调失败信息
     */
    private static void netWrokError(String requesturl, final ICreateDataCallback callback, HttpRequstParam httpRequstParam) throws Exception {
        // The failure text comes from the callback's getServerErrorStr, not from the response, so
        // the caller never sees the status code or body through this path.
        LoggerUtils.info(TAG, httpRequstParam.alias() + " " + requesturl + callback.getServerErrorStr());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponseFailure(callback.getServerErrorStr());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理请求参数
     *
     * @param params Object入参
     * @return JSON字符串，不支持的类型返回空串
     */
    private static String getRequestBody(Object params) {
        try {
            //Map
            if (params instanceof Map) {
                // A Map becomes a JSON object text, for example {a=1} gives {"a":1}.
                JSONObject jsonObject = new JSONObject((Map) params);
                return jsonObject.toString();
            }
            //json对象
            if (params instanceof JSONObject) {
                return params.toString();
            }
            //字符串对象
            if (params instanceof String) {
                // String input is parsed and re-serialised, so invalid JSON ends in the catch and
                // an empty body is returned.
                JSONObject jsonObject = new JSONObject((String) params);
                return jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also the result for null or unsupported params, so a POST without parameters sends an
        // empty body.
        return "";
    }
}
