/*
 * Creates a titleless dialog that shows only a spinner on a transparent window. Touching outside
 * does not close it, and each getInstance call builds a new dialog.
 */
package com.basic.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 网络请求等待圈
 */
public class BkProgressDialog extends Dialog {

    public static BkProgressDialog getInstance(Context context) {
        return new BkProgressDialog(context);
    }

    private BkProgressDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }
}
