/*
 * Gathers static helpers for app storage: resolving the app's external files, cache and SD-card
 * paths, writing and reading strings and bitmaps, deleting files or whole directory trees, and
 * turning a File into a shareable Uri. getFilePath and getTempFilePath return an empty string
 * instead of null when there is no context or no external storage, so callers test for "" rather
 * than null. saveStringToFile and saveBitmapToFile catch and print IOExceptions, so callers get no
 * failure signal. saveBitmap builds on getFilePath and IMAGE_PATH, and getSDCardPath builds on
 * checkSD, so the state of external storage decides where those paths point.
 */
package com.basic.framework.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.basic.framework.Util.LoggerUtils;
import com.basic.framework.base.App;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * @Des SD卡、应用私有目录文件操作
 */
public class FileUtils {
    /**
     * Subdirectory name handed to getExternalFilesDir by saveBitmap, so saved images land under
     * the app's external files directory.
     */
    public final static String IMAGE_PATH = "/photo_cache/";

    //---------------------------------------获取SD卡、应用私有目录路径------------------------------------------------
    /**
     * 获取应用在SD卡的路径
     *
     * @param subDirName ，如/picture ， picture是文件夹
     */
    public static String getFilePath(Context context, String subDirName) {
        if (context == null) {
            return "";
        }
        // getExternalFilesDir returns null when external storage is not available, and the
        // platform creates the directory if it does not exist yet; the call is made twice, once to
        // test and once to read.
        if (context.getExternalFilesDir(subDirName) != null) {
            return context.getExternalFilesDir(subDirName).getAbsolutePath();
        }
        return "";
    }

    /**
     * 获取缓存路径
     */
    public static String getTempFilePath(Context context) {
        if (context == null) {
            return "";
        }
        // getExternalCacheDir returns null when external storage is unavailable; an empty string
        // then means no path, as in getFilePath.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            return cacheDir.getAbsolutePath();
        }
        return "";
    }


    //---------------------------------------SD卡、应用私有目录文件操作------------------------------------------------

    /**
     * 把保存到指定路径，若文件存在，可选先删后写或者追加写
     *
     * @param filePath    文件路径
     * @param content     要保存的字符串
     * @param append      是否追加写
     * @param isDeleteOld 若文件存在，是否先删除
     **/
    public static void saveStringToFile(String filePath
            , String content, boolean append, boolean isDeleteOld) {
        // Empty content returns before the isDeleteOld step, so an empty string never clears an
        // existing file.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(content)) {
            return;
        }
        File file = new File(filePath);
        // Deleting first only changes the outcome when append is true; with append false the
        // FileWriter below truncates the file anyway.
        if (isDeleteOld && file.exists()) {
            file.delete();
        }
        try {
            FileWriter fileWriter;
            if (!file.exists()) {
                // createNewFile needs the parent directory to exist; a missing parent throws
                // IOException, which is printed, and nothing is written.
                file.createNewFile();
            }
            // The two branches differ only in the append flag: true adds content at the end of the
            // file, false replaces the whole file.
            if (append) {
                fileWriter = new FileWriter(filePath, true);
                fileWriter.write(content);
                fileWriter.close();
            } else {
                fileWriter = new FileWriter(filePath, false);
                fileWriter.write(content);
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 从文件中读取字符串
     */
    public static String readFile(String filePath) {
        // A missing or empty path and a nonexistent file both yield an empty string, the same
        // value returned for an empty file or a read error.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        if (!new File(filePath).exists()) {
            return "";
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks into memory, so the whole file is held at once; a
            // 3000-byte file takes three reads of 1024, 1024 and 952 bytes.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            fileInputStream.close();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            return new String(outSteam.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存图片到文件
     */
    public static void saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format
            , String filePath) {
        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // Any existing file is removed first so the compressed image fully replaces it.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            // Quality 100 is the maximum; PNG is lossless and ignores the quality value.
            bitmap.compress(format, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /******************************************删除指定文件夹下所有文件***********************************************/

    public static void deleteDirWithFiles(File dir) {
        // Removes files, then subdirectories depth-first, then dir itself, because File.delete
        // fails on a non-empty directory.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWithFiles(file);
        }
        dir.delete();
    }

    /**
     * 删除文件和文件夹
     */
    public static boolean deleteFile(String filename) {
        // flag reports only that a non-empty name was given; it is true even if nothing was
        // deleted.
        boolean flag = false;
        if (!TextUtils.isEmpty(filename)) {
            File file = new File(filename);
            deleteFile(file);
            flag = true;
        }
        return flag;
    }

    /**
     * Depth-first, children go before the directory itself. A path that is neither a file nor a
     * directory, such as a missing one, is left alone.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            // listFiles returns null on an I/O error, which is handled here like an empty
            // directory.
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 相对SD卡根目录的文件夹路径
     */
    public static boolean deleteDirectory(Context context, String path) {
        boolean isdelete = false;
        SecurityManager checker = new SecurityManager();
        if (!path.equals("")) {
            File rootPath = Environment.getExternalStorageDirectory();
            // path is appended as a raw string, so it must begin with a separator: "/logs" gives
            // <root>/logs, while "logs" would give <root>logs.
            File path_file = new File(rootPath.toString() + path);
            checker.checkDelete(path_file.toString());
            if (path_file.isDirectory()) {
                String[] listfile = path_file.list();
                try {
                    // Only direct children are deleted; File.delete fails on a non-empty
                    // subdirectory, which then stays and keeps path_file itself from being
                    // removed. isdelete is set once the loop finishes, whether or not each delete
                    // succeeded.
                    for (int i = 0; i < listfile.length; i++) {
                        new File(path_file.toString() + "/" + listfile[i]).delete();
                    }
                    path_file.delete();// 清除完文件之后删除文件夹自身
                    LoggerUtils.d(context, "DirectoryManager deleteDirectory:" + path);
                    isdelete = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isdelete;
    }

    /**
     * 新建文件，防止新建文件失败
     */
    public static boolean setFilePath(String filePath,
                                      boolean deleteOldFile /*若文件存在，是否先删除*/) {
        /*避免新建文件失败*/
        File file = new File(filePath);
        // An existing directory at filePath cannot become a file, so the method reports false.
        if (file.isDirectory()) {/*说明是个文件夹*/
            return false;
        }
        File fileParent = file.getParentFile();
        if (fileParent != null && !fileParent.exists()) {
            // Missing parent directories are created first so createNewFile below can succeed.
            fileParent.mkdirs();
        }
        try {
            if (file.exists()) {
                // With deleteOldFile the old file is removed but not re-created, so true then
                // means the parent exists and the path is free.
                if (deleteOldFile) {
                    file.delete();
                }
            } else {
                file.createNewFile();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /***********************************************************************************************************/

    /**
     * 检查手机上是否安装了sd卡
     */
    public static boolean checkSD() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取手机外部SD卡存放路径
     */
    private static File SDPath() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 手机内存路径
     */
    private static File PackagPath(Context context) {
        return new File(context.getFilesDir().getPath());
    }

    /*
     * 获取手机SD卡位置路径
     */
    public static String getSDCardPath(Context context) {
        // Without mounted external storage, falls back to the app's internal files directory, so
        // the returned path can be on either storage.
        if (checkSD()) {
            return SDPath().getPath();
        } else {
            return PackagPath(context).getPath();
        }
    }

    /**
     * 保存图片到指定的SD目录文件夹（有封装:将文件保存文SD卡中，不存在的文件夹将会被自动创建）
     *
     * @param photoBitmap  需要保存的图片
     * @param fileName     需要保存的图片名字
     */
    public static void saveBitmap(Bitmap photoBitmap, Context context, String fileName) {
        if (!checkSD()) {
            return;
        }
        // Images go to the external files subdirectory named by IMAGE_PATH; fileName "avatar"
        // becomes <that dir>/avatar.jpg, written as JPEG at quality 100.
        String path = getFilePath(context, IMAGE_PATH);
        try {
            File dirPath = new File(path);
            String dirFile = path + File.separator + fileName + ".jpg";
            File myCaptureFile = new File(dirFile);
            if (!dirPath.exists()) {//不存在就创建文件夹
                dirPath.mkdirs();
            }
            if (!myCaptureFile.exists()) {//不存在就创建文件
                myCaptureFile.createNewFile();
            }
            // FileOutputStream truncates an existing file, so an earlier image with the same name
            // is replaced.
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            LoggerUtils.d(context, "图片已保存至" + dirFile + "下");
        } catch (Exception e) {
            // Failures are logged and swallowed; the caller gets no result.
            LoggerUtils.e(context, "文件保存失败！");
        }
    }

    /**
     * 获取File的Uri
     */
    public static Uri getUri(File file) {
        //7.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = App.getInstance().getPackageName();
            return FileProvider.getUriForFile(App.getInstance(), packageName + ".provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
