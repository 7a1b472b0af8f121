/*
 * Titleless dialog with gallery, camera and cancel buttons. Every click first dismisses it, then
 * passes the choice to the listener if one is set.
 */
package com.basic.framework.widget.dialog.photo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.basic.framework.R;

/**
 * 选择图片来源：相册 / 拍照 / 取消
 */
public class TransferPhotoInfoDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional; with none set, clicks only dismiss the dialog.
     */
    private TransferPhotoInfoListener transferPhotoInfoListener;

    /**
     * The layout must contain btn_gallery, btn_camera and btn_cancel, or findViewById returns null
     * and setting a click listener throws.
     */
    public TransferPhotoInfoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_transfer_photo_info);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setTransferPhotoInfoListener(TransferPhotoInfoListener transferPhotoInfoListener) {
        this.transferPhotoInfoListener = transferPhotoInfoListener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the null check means the dialog closes even when no listener is set.
        dismiss();
        if (transferPhotoInfoListener == null) {
            return;
        }
        // Clicks on any other view only dismiss the dialog.
        int id = v.getId();
        if (id == R.id.btn_gallery) {
            transferPhotoInfoListener.onGalleryClicked();
        } else if (id == R.id.btn_camera) {
            transferPhotoInfoListener.onCameraClicked();
        } else if (id == R.id.btn_cancel) {
            transferPhotoInfoListener.onCancel();
        }
    }
}
