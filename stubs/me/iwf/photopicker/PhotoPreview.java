/*
 * Builder starting PhotoPagerActivity with a copy of the photo list, the start page and the delete
 * option; startActivity means no result returns.
 */
package me.iwf.photopicker;

// Stand-in written for this project for the photo picker library me.iwf.photopicker:PhotoPicker,
// which is not served by the registry here. Only the members the project calls.

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPreview {
    static final String EXTRA_PHOTOS = "PHOTOS";
    static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";
    static final String EXTRA_SHOW_DELETE = "SHOW_DELETE";

    private ArrayList<String> photos = new ArrayList<>();
    private int currentItem;
    private boolean showDeleteButton = true;

    public static PhotoPreview builder() {
        return new PhotoPreview();
    }

    public PhotoPreview setPhotos(ArrayList<String> photos) {
        this.photos = photos;
        return this;
    }

    public PhotoPreview setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        return this;
    }

    public PhotoPreview setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoPagerActivity.class);
        intent.putStringArrayListExtra(EXTRA_PHOTOS, new ArrayList<>(photos));
        intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        intent.putExtra(EXTRA_SHOW_DELETE, showDeleteButton);
        activity.startActivity(intent);
    }
}
