/*
 * Receives the Bitmap that FileUtils.getBitmap gets once Glide finishes loading.
 */
package com.selmenex.replay;

import android.graphics.Bitmap;

/**
 * Glide 加载图片完成的回调
 */
public interface GlideLoadBitmapCallback {
    void getBitmapCallback(Bitmap bitmap);
}
