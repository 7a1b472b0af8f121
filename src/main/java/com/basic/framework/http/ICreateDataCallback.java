/*
 * Base callback for requests. Subclasses can supply headers and a tag, intercept the raw response,
 * and receive a parsed object, a list, or a failure message. Parsing uses Gson with the given
 * Type.
 */
package com.basic.framework.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Description HttpModelFactory 的结果回调，T 为结果类型（由子类的泛型父类读出）
 */
public abstract class ICreateDataCallback<T> {

    /** 请求头，null 表示不加 */
    public Map<String, String> heads() {
        return null;
    }

    /** 请求的 tag */
    public Object tag() {
        return null;
    }

    /** 返回 true 则不再回调后续方法（在响应线程执行） */
    public boolean intercept(String response) {
        return false;
    }

    /** 完整的响应字符串 */
    public abstract void onResponse(String response);

    public T createObject(String json, Type type) {
        // A new Gson is made per call; JSON that does not match the type makes Gson throw.
        return new Gson().fromJson(json, type);
    }

    public List<T> createArray(String json, Type type) {
        // Builds List<type> at runtime, because a plain List class would lose the element type.
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    public abstract void onCreateObjectSucceed(T t);

    public abstract void onCreateListSucceed(List<T> list);

    public abstract void onResponseFailure(String error);

    /** 非 200 或解析失败时交给 onResponseFailure 的提示 */
    public String getServerErrorStr() {
        return "服务器错误";
    }

    /** 上传进度，percent 为 0~100 */
    public abstract void uploadProgress(int percent, boolean done);
}
