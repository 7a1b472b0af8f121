/*
 * Drives picking an image from the gallery or camera, optionally through the system crop activity.
 * It then decodes the image downsampled and hands a Bitmap, its JPEG bytes and a file to
 * OnAccomplishCallBack. The caller starts with doPickPhotoFromGallery or doTakePhoto and must
 * forward its onActivityResult to the same instance, because the crop flag, cameraFile and
 * cropFile set at start are read when the result returns. A crop result comes back as a third
 * request code and is finished from cropFile. New files go under the FileUtils image path, or the
 * cache directory when that path is empty.
 */
package com.basic.framework.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.basic.framework.filemanager.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 相册选图 / 拍照，可选裁剪，结果经 OnAccomplishCallBack 返回
 */
public class PhotoUtils {

    /**
     * Request codes passed to startActivityForResult and dispatched on in onActivityResult, so the
     * host activity must not reuse them for other requests.
     */
    public static final int REQUEST_GALLERY = 3021;
    public static final int REQUEST_CAMERA = 3022;
    public static final int REQUEST_CROP = 3023;
    /**
     * 解码和压缩后图片的最长边(px)
     */
    private static final int MAX_SIDE = 1024;
    /**
     * Side in px asked of the crop activity for both outputX and outputY, with a 1:1 aspect.
     */
    private static final int CROP_SIZE = 400;

    /**
     * Whether the current request goes through cropping; set at each start and read when the
     * result arrives.
     */
    private boolean crop;
    /**
     * Output file given to the camera; onActivityResult continues only if it exists afterwards.
     */
    private File cameraFile;
    /**
     * Target of the latest crop; a REQUEST_CROP result is ignored while it is null.
     */
    private File cropFile;

    /**
     * Called only when decoding succeeds, with the bitmap, its quality-100 JPEG bytes and the file
     * holding the image.
     */
    public interface OnAccomplishCallBack {
        void onAccomplish(Bitmap bitmap, byte[] photo, File file);
    }

    /**
     * 从相册选图
     */
    public void doPickPhotoFromGallery(Activity activity, boolean crop) {
        this.crop = crop;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 拍照，照片写入应用目录下的文件
     */
    public void doTakePhoto(Activity activity, boolean crop) {
        this.crop = crop;
        // The file is created before launching so its path is still known when the result comes
        // back.
        cameraFile = newFile(activity, "camera_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(cameraFile));
        // The grants let the camera app write to the Uri from FileUtils.getUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Cancelled or failed results are dropped. Gallery results use the returned Uri with no file,
     * camera results reuse cameraFile, and a crop result completes from cropFile.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, OnAccomplishCallBack callBack) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                return;
            }
            if (crop) {
                startCrop(activity, uri, null, callBack);
            } else {
                accomplish(activity, uri, null, callBack);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (cameraFile == null || !cameraFile.exists()) {
                return;
            }
            if (crop) {
                startCrop(activity, FileUtils.getUri(cameraFile), cameraFile, callBack);
            } else {
                // Decoding runs in this process through the ContentResolver, which opens file Uris
                // directly, while the crop app above is handed the FileUtils Uri.
                accomplish(activity, Uri.fromFile(cameraFile), cameraFile, callBack);
            }
        } else if (requestCode == REQUEST_CROP && cropFile != null) {
            accomplish(activity, Uri.fromFile(cropFile), cropFile, callBack);
        }
    }

    /**
     * 系统裁剪(1:1)，结果写入 cropFile；没有裁剪应用时直接返回原图
     */
    private void startCrop(Activity activity, Uri uri, File source, OnAccomplishCallBack callBack) {
        // Each crop gets a new file, so output from an earlier crop is not picked up.
        cropFile = newFile(activity, "crop_");
        Uri output = FileUtils.getUri(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // The crop output is read only from cropFile in onActivityResult, not from the result
        // Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // 输出地址放进 ClipData，读写授权才会带给裁剪应用
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            // With no crop activity installed, finishes with the uncropped image; source is null
            // for gallery picks, so accomplish writes a new file.
            accomplish(activity, uri, source, callBack);
        }
    }

    /**
     * 解码图片并连同 JPEG 数据和文件回调；没有文件的(相册未裁剪)把 JPEG 写入新文件
     */
    private void accomplish(Context context, Uri uri, File file, OnAccomplishCallBack callBack) {
        // If decoding fails this returns silently and the callback is not called.
        Bitmap bitmap = decode(context, uri);
        if (bitmap == null) {
            return;
        }
        byte[] photo = toJpeg(bitmap, 100);
        if (file == null) {
            // Gallery images without a file are written out so the callback gets a file. If
            // writing fails, the error is only printed and the file is still passed.
            file = newFile(context, "pick_");
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(photo);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        callBack.onAccomplish(bitmap, photo, file);
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only dimensions; input that does not decode leaves them at zero
            // or below and yields null.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits MAX_SIDE. For a 4000x3000 photo:
            // 4000/1, then 4000/2=2000, then 4000/4=1000 ≤ 1024, so inSampleSize is 4 and the
            // result is about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            // The second pass opens a fresh stream, since the first was read and closed.
            options.inJustDecodeBounds = false;
            return decode(context, uri, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens and closes its own stream for a single decode.
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Names the file from the prefix and the current time in milliseconds.
     */
    private static File newFile(Context context, String prefix) {
        String path = FileUtils.getFilePath(context, FileUtils.IMAGE_PATH);
        File dir = TextUtils.isEmpty(path) ? context.getCacheDir() : new File(path);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * 图片转 JPEG 的 Base64(单行)
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // NO_WRAP keeps the Base64 on one line; quality 80 gives smaller output than the 100 used
        // for picked photos.
        return Base64.encodeToString(toJpeg(bitmap, 80), Base64.NO_WRAP);
    }

    /**
     * 按比例缩小到最长边不超过 MAX_SIDE
     */
    public static Bitmap compressImageFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Returns the same instance, not a copy, when it already fits.
        if (max <= MAX_SIDE) {
            return bitmap;
        }
        // 2048x1536 gives scale 0.5 and a 1024x768 result; Math.round keeps the aspect ratio
        // within a pixel.
        float scale = (float) MAX_SIDE / max;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
