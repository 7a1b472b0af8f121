/*
 * Three callbacks for a photo source choice: gallery, camera, cancel.
 */
package com.basic.framework.widget.dialog.photo;

public interface TransferPhotoInfoListener {

    void onGalleryClicked();

    void onCameraClicked();

    void onCancel();
}
