/*
 * Downloads a URL into saveDir/fileName on OkHttp's background thread and reports the outcome
 * through OnDownloadListener. get() hands out one lazily created instance, so every download
 * shares a single OkHttpClient. The response body is wrapped in ProgressResponseBody, and each
 * progress report updates a byte count and a whole-percent value. After OKHttpFileUtils.saveFile
 * returns, that byte count is compared with the declared length to decide between success and
 * failure.
 */
package com.selmenex.replay;

import com.basic.framework.http.OKHttpFileUtils;
import com.basic.framework.http.ProgressResponseBody;
import com.basic.framework.http.ProgressResponseListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载（okhttp 异步）
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * synchronized stops two threads from each building an instance on the first call.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
    }

    /**
     * @param url      下载地址
     * @param saveDir  保存目录
     * @param fileName 保存的文件名
     */
    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        // An invalid URL makes Request.Builder.url throw IllegalArgumentException. That failure is
        // reported at once on the caller's thread, before any network work starts.
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed(e);
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status is treated as a failure, and the response is closed here
                // because its body will not be read.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed(new IOException("下载失败，服务器返回 " + response.code()));
                    return;
                }
                new File(saveDir).mkdirs();
                // contentLength is -1 when the server sends no length. In that case no percentages
                // are reported and the completeness check below is skipped.
                final long total = response.body().contentLength();
                // A one-element array lets the anonymous listener update a count that onResponse
                // reads after saveFile returns.
                final long[] read = {0};
                Response counted = response.newBuilder().body(new ProgressResponseBody(response.body(), new ProgressResponseListener() {
                    // Starts at -1 so that the first computed percent, even 0, is reported.
                    int lastProgress = -1;

                    @Override
                    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                        read[0] = bytesRead;
                        // The code treats bytesRead as a running total. Example: 512 of 2048 bytes
                        // gives 512*100/2048 = 25. Multiplying before dividing keeps whole
                        // percents, and long arithmetic avoids overflow on large files.
                        int progress = total > 0 ? (int) (bytesRead * 100 / total) : -1;
                        // Reports only when the whole percent changes, so a known-length download
                        // makes at most 101 calls, for 0 through 100.
                        if (progress >= 0 && progress != lastProgress) {
                            lastProgress = progress;
                            listener.onDownloading(progress);
                        }
                    }
                })).build();
                // saveFile must read from the wrapped response, not the original one, or the
                // progress listener never sees the bytes.
                File file = OKHttpFileUtils.saveFile(counted, saveDir, fileName);
                // saveFile 出错时返回 null；另按已读字节数判断是否完整
                if (file == null || (total >= 0 && read[0] != total)) {
                    // Example: total is 2048 but only 1500 bytes were counted. The body was cut
                    // short, so this counts as a failure even though a file was returned.
                    listener.onDownloadFailed(new IOException("下载未完成：" + fileName));
                } else {
                    listener.onDownloadSuccess(file);
                }
            }
        });
    }

    /**
     * Callers implement this interface. Its methods are called from OkHttp's thread, except a
     * bad-URL failure, which arrives on the caller's thread.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
