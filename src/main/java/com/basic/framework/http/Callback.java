/*
 * Adds optional no-op onStart and onFinish hooks to OkHttp's Callback.
 */
package com.basic.framework.http;

/**
 * @Des 带onStart和onFinish回调的okhttp3.Callback
 */
public abstract class Callback implements okhttp3.Callback {
    public void onStart() {
    }

    public void onFinish() {
    }
}
