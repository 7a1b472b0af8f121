/*
 * Builder that stores the picker options and, in start, puts them into an intent for
 * PhotoPickerActivity, which returns the chosen paths under KEY_SELECTED_PHOTOS.
 */
package me.iwf.photopicker;

// Stand-in written for this project for the photo picker library me.iwf.photopicker:PhotoPicker,
// which is not served by the registry here. Only the members the project calls.

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";

    private int photoCount = 9;
    private boolean showCamera = true;
    private boolean showGif;
    private boolean previewEnabled = true;

    public static PhotoPicker builder() {
        return new PhotoPicker();
    }

    public PhotoPicker setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
        return this;
    }

    public PhotoPicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public PhotoPicker setShowGif(boolean showGif) {
        this.showGif = showGif;
        return this;
    }

    public PhotoPicker setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, photoCount);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_SHOW_GIF, showGif);
        intent.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled);
        activity.startActivityForResult(intent, requestCode);
    }
}
