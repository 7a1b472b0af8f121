/*
 * Shows a short toast using the application context from App.getInstance, from any thread.
 */
package com.basic.framework.Util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.basic.framework.base.App;

public class ToastUtil {

    /**
     * 用应用上下文弹出提示；在子线程(如下载回调)调用时转到主线程显示
     */
    public static void show(final String msg) {
        // Off the main thread the toast is posted to the main looper, since a Toast needs a looper
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
