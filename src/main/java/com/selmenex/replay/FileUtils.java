/*
 * Static, stateless helpers for Android files. They turn Uris into filesystem paths, read files
 * into Base64, decode Base64 images, ask the media scanner to scan external storage and load
 * bitmaps through Glide. Path resolution tries the cheapest route first: the path of a file: Uri,
 * then the _data column read by getDataColumn. Only when neither yields an existing file does
 * copyToCache copy the content's bytes into the app cache. Read errors inside the query, copy and
 * Base64 helpers are caught and turned into a null result.
 */
package com.selmenex.replay;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件路径、大小、Base64 等工具
 */
public class FileUtils {

    public static String getFilePath(File file) {
        return file.getAbsolutePath();
    }

    /**
     * Uri 转文件路径：file: 直接取路径；content: 先查 _data 列，取不到时复制到缓存目录
     */
    public static String getPathByUri4kitkat(Context context, Uri uri) {
        // Scheme checks ignore case, so FILE and file both match. Any scheme other than file or
        // content returns null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String path = null;
        // Document Uris carry an id such as primary:DCIM/a.jpg or image:42, which has to be mapped
        // to a real location first.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // The length checks below guard against ids that contain no colon.
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is resolved; primary:DCIM/a.jpg becomes the external
                // storage root plus /DCIM/a.jpg. Other volumes leave path null and fall through to
                // the cache copy.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // An id prefixed with raw: already holds the path after its four-character prefix.
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else {
                    try {
                        // Otherwise the id is a numeric row id appended to the public downloads
                        // Uri. A non-numeric id lands in the catch and leaves path null.
                        path = getDataColumn(context, ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                    } catch (NumberFormatException e) {
                        path = null;
                    }
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                // The type prefix selects the media table, and an unknown type uses the generic
                // external files table. split[1] is the row id, passed as the _id selection
                // argument.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else {
            // A content Uri that is not a document is queried for _data directly.
            path = getDataColumn(context, uri, null, null);
        }
        // A missing path, or one whose file does not exist, falls back to copying the content into
        // the cache. That copy can itself return null.
        if (path == null || !new File(path).exists()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    /**
     * Returns the _data value of the first row. It returns null when there are no rows, the column
     * is absent or the query throws, and the cursor is closed in each case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                // getColumnIndex returns -1 when the provider does not expose _data.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the Uri's bytes to a cache file named after the provider's display name and returns
     * its absolute path. Any failure returns null.
     */
    private static String copyToCache(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // getName drops any directory part, so a display name such as ../x.jpg becomes x.jpg
        // directly in the cache directory. A name that reduces to nothing returns null.
        if (name == null || new File(name).getName().isEmpty()) {
            return null;
        }
        // A cache file that already has the same name is overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null. That is treated as a failure before the output file
            // is created.
            if (is == null) {
                return null;
            }
            os = new FileOutputStream(file);
            // Streams in 8 KB chunks so that large files are never held in memory at once.
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * Reads the whole file into memory and returns it as one Base64 string, or null if it cannot
     * be opened or read. NO_WRAP leaves out line breaks; for example, 3 bytes encode to exactly 4
     * characters.
     */
    public static String file2Base64(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知媒体库扫描外部存储目录
     */
    public static void doMediaScan(Context context) {
        // Passes only the external storage root path, with no MIME types and no completion
        // callback.
        MediaScannerConnection.scanFile(context,
                new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
    }

    /**
     * Hands the decoded Bitmap to callback once Glide has it ready. Only onResourceReady is
     * overridden, so a failed load makes no callback.
     */
    public static void getBitmap(Context context, String url, final GlideLoadBitmapCallback callback) {
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                callback.getBitmapCallback(resource);
            }
        });
    }

    /**
     * Accepts either raw Base64 or a data: URI. Invalid Base64 returns null, and BitmapFactory
     * also gives null when the bytes are not an image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        String data = base64Data.trim();
        if (data.startsWith("data:") && data.contains("base64,")) {
            // Example: data:image/png;base64,AAAA keeps only AAAA, because 7 is the length of the
            // marker base64,.
            data = data.substring(data.indexOf("base64,") + 7);
        }
        try {
            // android.util.Base64 throws IllegalArgumentException on bad padding, which the catch
            // below turns into null.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns the text after the last dot, in lower case: photo.Final.JPG gives jpg. A name with
     * no dot, or one ending in a dot, gives an empty string.
     */
    public static String getFileType(String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(index + 1).toLowerCase(Locale.US);
    }
}
