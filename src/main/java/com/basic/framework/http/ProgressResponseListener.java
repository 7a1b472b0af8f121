/*
 * Receives download progress; done is true once the source reaches end of stream.
 */
package com.basic.framework.http;

/**
 * 响应体读取进度
 */
public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
