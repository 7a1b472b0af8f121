/*
 * Shows one image in a zoomable view. The source is the static photoBase64Str, which the caller
 * sets before launch. Text starting with "http" is fetched through FileUtils.getBitmap, which
 * returns via getBitmapCallback; any other text is decoded as Base64. Empty text shows an error
 * toast.
 */
package com.selmenex.replay;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.basic.framework.Util.ToastUtil;
import com.basic.framework.base.BaseActivity;

import me.iwf.photopicker.widget.TouchImageView;

public class PhotoPreViewActivity extends BaseActivity implements GlideLoadBitmapCallback{
    /**
     * Static, so it keeps the last value after the activity closes, until a caller replaces it.
     */
    public static String photoBase64Str;
    private TouchImageView img_touch;

    public static final String PHOTO_PREVIEW_KEY = "PHOTO_PREVIEW_KEY";

    @Override
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_photo_preview);
        img_touch = findViewById(R.id.img_touch);
        if (!TextUtils.isEmpty(photoBase64Str)){
            // "https" also matches this prefix.
            if (photoBase64Str.startsWith("http")){
                FileUtils.getBitmap(this,photoBase64Str,this);
            }else {
                Bitmap bitmap = FileUtils.base64ToBitmap(photoBase64Str);
                if (bitmap != null){
                    img_touch.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }

        }else {
            ToastUtil.show("图片地址异常！");
        }

    }

    @Override
    public void getBitmapCallback(Bitmap bitmap) {
        img_touch.setImageDrawable(new BitmapDrawable(bitmap));
    }
}
