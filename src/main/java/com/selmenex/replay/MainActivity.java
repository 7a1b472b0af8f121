/*
 * Hosts the app's web front end in a ProgressWebView and connects it to native features. Page
 * scripts call the JsInteration methods, exposed as "android", to pick files or photos, preview
 * images and documents, dial a number and control the back key. Results come back through
 * onActivityResult or onAccomplish, which encode the content as Base64 and push it into the page
 * by loading javascript: URLs on the UI thread. Storage and camera permission is tracked in one
 * flag, which each picker entry point checks after calling checkPermissions. Links to other hosts
 * leave the WebView and go to the system.
 */
package com.selmenex.replay;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.basic.framework.Util.AppUtils;
import com.basic.framework.Util.PhotoUtils;
import com.basic.framework.Util.ScreenUtil;
import com.basic.framework.Util.ToastUtil;
import com.basic.framework.base.BaseActivity;
import com.basic.framework.widget.dialog.photo.TransferPhotoInfoDialog;
import com.basic.framework.widget.dialog.photo.TransferPhotoInfoListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

public class MainActivity extends BaseActivity implements PhotoUtils.OnAccomplishCallBack {
    /**
     * Request code for the storage and camera permission prompt, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 100;

    /**
     * Request code for the document chooser started by getSDFile, matched in onActivityResult.
     */
    private static final int REQUEST_FILESLECT = 101;

    private ProgressWebView webView;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    //是否返回健点击由页面控制

    private boolean isGoBack = true;

    private RelativeLayout layout_top;

    /**
     * Path of the last chosen document, read later inside the posted Runnable that reports it to
     * the page.
     */
    private String upLoadFilePath;

    /**
     * Set once both permissions are known to be granted; the shown code never sets it back to
     * false.
     */
    private boolean isHasSdkPermission;

    /**
     * Accepted document extensions, split on '/' when a chosen file is checked.
     */
    private String fileType = ".xls/.xlsx/.pdf/.ppt/.pptx/.doc/.docx/.txt/.text";

    private PhotoUtils photoUtils;

    /**
     * Created on first use by showTakePhotoDialog; while it is non-null, unmatched activity
     * results are routed to photoUtils.
     */
    private TransferPhotoInfoDialog transferPhotoInfoDialog;

    private List<String> filePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        changeActionBarIconTextColorForLightBg();
        layout_top = findViewById(R.id.layout_top);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (this.getContext() instanceof Activity) {
                int statusBarHeight = ScreenUtil.getStatusBarHeight(this.getContext());
                // Pushes the top bar down by the status bar height so it is not drawn under a
                // transparent status bar.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_top.getLayoutParams();
                params.setMargins(0, statusBarHeight, 0, 0);
                layout_top.setLayoutParams(params);
            }
        }
        webView = findViewById(R.id.webView);
        photoUtils = new PhotoUtils();
        // Only warns; the page is still loaded.
        if(!NetworkUtil.isNetWork(this)){
            Toast.makeText(this,"请检查网络连接!",Toast.LENGTH_SHORT).show();
        }
        // Asks for permission at startup so later picker calls usually find the flag already set.
        checkPermissions();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本站以外的页面交给系统打开，不在带 android 接口的 WebView 里加载
                Uri uri = Uri.parse(url);
                // Uri.getHost() is null for URLs without a host, and the constant-first equals
                // then treats those as external too.
                if (!"replay.example".equals(uri.getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returning true tells the WebView not to load the URL itself.
                    return true;
                }
                // Below Android O the URL is loaded explicitly and consumed; from O on, returning
                // false lets the WebView continue the navigation itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        // Registered before the first loadUrl so the login page already sees the bridge object.
        webView.addJavascriptInterface(new JsInteration(), "android");
        webView.loadUrl("https://replay.example/replay-app/#/login");
    }

    @Override
    public void onAccomplish(Bitmap bitmap, byte[] photo, File file) {
        // Receives the photo taken or picked through photoUtils, and ignores a null bitmap. The
        // Base64 text goes to the page's getPhoto, and the call is posted because loadUrl must run
        // on the UI thread.
        if (bitmap != null) {
            final String upLoadImageBase64 = PhotoUtils.bitmapToBase64(bitmap);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:getPhoto(\" " + upLoadImageBase64 + "\")");
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps one page back in web history only when the page allows it and history exists;
        // otherwise back goes to exit().
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isGoBack && webView.canGoBack()) { //表示按返回键
            webView.goBack();//返回上一个页面
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exit();
                // Returns false without passing the key to super.onKeyDown.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Two back presses within 2000 ms exit. A press at time t shows the hint and stores t; a
        // second press at t+1500 gives 1500, which is not over 2000, so the activity finishes and
        // the process ends.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Opens the library's full-screen preview at index position without a delete button; a null
     * list does nothing.
     */
    private void scanImage(ArrayList<String> photoPaths, int position) {
        if (photoPaths != null) {
            PhotoPreview.builder()
                    .setPhotos(photoPaths)
                    .setCurrentItem(position)
                    .setShowDeleteButton(false)
                    .start(this);
        }
    }


    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions must already be granted. Otherwise both are requested, and the flag
            // stays unchanged until onRequestPermissionsResult runs, so a caller that checks the
            // flag right after this call skips its action and the page must call again.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                isHasSdkPermission = true;

            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            }
        } else {
            // Before Android M, permissions are granted at install, so the flag is set directly.
            isHasSdkPermission = true;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Starting from length > 0 makes an empty result, as when the prompt is interrupted,
            // count as a refusal; each entry is then ANDed in.
            boolean isAllGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                isAllGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (isAllGranted) {
                isHasSdkPermission = true;
            } else {
                Toast.makeText(this, "权限授予失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void init() {
        hideTitle();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 233 is the request code that upLoadImages gives the photo picker.
        if (requestCode == 233 && resultCode == RESULT_OK) {
            if (photoUrls != null) {
                photoUrls.clear();
                // The picker's selected paths replace the list.
                photoUrls = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                if (photoUrls.size() > 0) {

                    for (int i = 0; i < photoUrls.size(); i++) {
                        // Each selected image is decoded, compressed and sent to the page's
                        // getPhoto as its own call. The calls arrive in selection order because
                        // posted Runnables run in order.
                        Bitmap thumbBitmap = PhotoUtils.compressImageFromBitmap(BitmapFactory.decodeFile(FileUtils.getFilePath(new File(photoUrls.get(i)))));
                        final String upLoadImageBase64 = PhotoUtils.bitmapToBase64(thumbBitmap);
                        Log.d("upLoadImageBase64",upLoadImageBase64+"");
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:getPhoto(\" " + upLoadImageBase64 + "\")");
                            }
                        });
                    }
                }
            }
        } else if (requestCode == REQUEST_FILESLECT && resultCode == RESULT_OK) {
            Uri selectedFileUri = data.getData();
            if (selectedFileUri != null) {
                //查询选择的文件
                String selectFilePath = FileUtils.getPathByUri4kitkat(this, selectedFileUri);
                if (selectFilePath == null) {
                    return;
                }
                upLoadFilePath = FileUtils.getFilePath(new File(selectFilePath));
                final File file = new File(upLoadFilePath);
                if (!file.exists()) {
                    return;
                }
                long size = FileUtils.getFileSize(file);
                // 30 * 1024 * 1024 is 31,457,280 bytes; larger files are refused with a toast.
                if (size <= 30 * 1024 * 1024) {
                    final String upLoadFileName = file.getName();
                    if (TextUtils.isEmpty(upLoadFileName)) {
                        return;
                    }
                    // The extension is the text after the last dot, so "Report.PDF" gives ".pdf",
                    // which is in fileType. A name with no dot, such as "README", gives ".readme"
                    // and is refused. A name made only of dots splits to an empty array and is
                    // caught by the check below.
                    String[] lastFileName = upLoadFileName.split("\\.");
                    if (lastFileName == null || lastFileName.length <= 0) {
                        ToastUtil.show("文件名称获取异常！");
                        return;
                    }
                    if (Arrays.asList(fileType.split("/")).contains("." + lastFileName[lastFileName.length - 1].toLowerCase())) {
                        //扩展名是否为所列类型之一，不分大小写
                        final String upLoadImageBase64 = FileUtils.file2Base64(file);
                        // The whole file is read into Base64 before posting. Path and name are
                        // escaped so they fit inside the double-quoted JavaScript strings.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:getAndroidFile(\" " + escapeJs(upLoadFilePath) + "\",\" " + escapeJs(upLoadFileName) + "\",\" " + upLoadImageBase64 + "\")");
                            }
                        });
                    } else {
                        ToastUtil.show("所选文件格式不支持，请参照支持类型选择！");
                        return;
                    }
                } else {
                    ToastUtil.show("请上传不大于30M的文件！");
                    return;
                }
            }
        } else if (transferPhotoInfoDialog != null && photoUtils != null) {
            // Reached for any other request code, and also for a cancelled picker or chooser
            // result, as long as the photo dialog was ever created. photoUtils handles its own
            // codes and calls back onAccomplish.
            transferPhotoInfoDialog.cancel();
            photoUtils.onActivityResult(this, requestCode, resultCode, data, this);
        }
        // The early returns above skip this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 转义后可安全放入 JavaScript 双引号字符串中
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, a"b becomes a\"b and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private static boolean isInsideFolder(File base, String name) {
        try {
            // Resolves both paths canonically, following ".." and links, and checks that the child
            // lies under base. The appended separator stops a sibling such as TbsReaderTemp2 from
            // matching. A name like "../x" resolves outside and gives false, as does any
            // IOException.
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, name).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void getSDFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_FILESLECT);
    }

    /**
     * 将头像调起拍照系统的相册或拍照
     * */
    private void showTakePhotoDialog() {
        // The dialog is built once and then reused; its existence also routes unmatched activity
        // results to photoUtils. Each button re-checks permission before opening the gallery or
        // camera.
        if (transferPhotoInfoDialog == null) {
            transferPhotoInfoDialog  = new TransferPhotoInfoDialog(this);
            transferPhotoInfoDialog.setTransferPhotoInfoListener(new TransferPhotoInfoListener() {
                @Override
                public void onGalleryClicked() {
                    checkPermissions();
                    if (isHasSdkPermission) {
                        selectPhoto();
                    }
                }

                @Override
                public void onCameraClicked() {
                    checkPermissions();
                    if (isHasSdkPermission) {
                        takeAPhoto();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (!transferPhotoInfoDialog.isShowing()) {
            transferPhotoInfoDialog.show();
        }
    }

    public  void selectPhoto() {
        // The result returns through onActivityResult to photoUtils, which calls onAccomplish.
        photoUtils.doPickPhotoFromGallery(this,true);
    }

    private void takeAPhoto() {
        photoUtils.doTakePhoto(this,true);
    }

    public class JsInteration {


        @JavascriptInterface
        public void getFile() {
            checkPermissions();
            if (isHasSdkPermission) {
                getSDFile();
            }
        }

        @JavascriptInterface
        public void upLoadImages(int maxTotal) {
            checkPermissions();
            if (isHasSdkPermission) {
                // The picker allows up to maxTotal images, shows no camera tile, shows GIFs and
                // returns under request code 233. A value of zero or less only shows a toast.
                if(maxTotal > 0){
                    //图片选择
                    PhotoPicker.builder()
                            .setPhotoCount(maxTotal)
                            .setShowCamera(false)
                            .setShowGif(true)
                            .setPreviewEnabled(false)
                            .start(MainActivity.this, 233);
                }else{
                    Toast.makeText(MainActivity.this,"图片最多上传5张!",Toast.LENGTH_SHORT).show();
                }
            }

        }


        @JavascriptInterface
        public void showImage(String[] urls, int currentImage) {
            if (urls != null && urls.length > 0) {
                // Copies the page's array into the shared photoUrls list and previews it starting
                // at currentImage.
                List<String> url = Arrays.asList(urls);
                photoUrls.clear();
                photoUrls.addAll(url);
                scanImage(photoUrls, currentImage);
            }

        }


        @JavascriptInterface
        public void showImage(String url) {
            if (!TextUtils.isEmpty(url)) {
                // The string is passed through a static field of PhotoPreViewActivity instead of
                // extras. It is set before startActivity so that onCreate can read it.
                Intent intent = new Intent(MainActivity.this, PhotoPreViewActivity.class);
                PhotoPreViewActivity.photoBase64Str = url;
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void showHeadPhoto() {
            showTakePhotoDialog();
        }


        @JavascriptInterface
        public void setAndroidIsGoBack(boolean isGoBack) {
            // Lets the page decide whether back steps through web history or goes to exit().
            MainActivity.this.isGoBack =isGoBack;
        }

        @JavascriptInterface
        public String getVersionCode() {
            //获取当前版本号
            return AppUtils.getAppVersionNumber(MainActivity.this);
        }

        @JavascriptInterface
        public void preViewFile(String filePath, String fileName) {
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
                return;
            }
            Intent intent = new Intent(MainActivity.this, PreViewActivity.class);
            Bundle bundle = new Bundle();
            // Trimmed values are stored under the keys that PreViewActivity.init reads.
            bundle.putString(PreViewActivity.FILE_PATH, filePath.trim());
            bundle.putString(PreViewActivity.FILE_NAME, fileName.trim());
            intent.putExtras(bundle);
            startActivity(intent);
        }


        @JavascriptInterface
        public void preViewFileUrl(String fileUrl,String fileName) {
            if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(fileName)) {
                return;
            }
            final String fileUrlLocal = fileUrl.trim();
            final String fileNameLocal = fileName.trim();
            //SD卡路径
            String localPath = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
            // The temp folder is created one level deep if missing; a failed mkdir is only logged.
            File file = new File(localPath);
            if (!file.exists()) {
                if (!file.mkdir())
                    Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }
            // Names that resolve outside the temp folder are ignored.
            if (!isInsideFolder(file, fileNameLocal)) {
                return;
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
            // On success the bar is hidden, a media scan runs and the downloaded file opens in
            // PreViewActivity. On failure the bar is hidden and the exception message is shown.
            // Progress updates are ignored.
            DownloadUtil.get().download(fileUrlLocal, localPath, fileNameLocal, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(final File filePath) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                    if (filePath != null && filePath.exists()) {
                        FileUtils.doMediaScan(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, PreViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(PreViewActivity.FILE_PATH, filePath.getPath());
                        bundle.putString(PreViewActivity.FILE_NAME, filePath.getName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadFailed(Exception e) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                    if (e != null) {
                        ToastUtil.show(e.getMessage());
                    }
                }
            });
        }


        @JavascriptInterface
        public void callPhone(String phoneNumber) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            startActivity(intent);
        }

    }

    /**
     * Shared by the picker result branch and showImage; each of them replaces its contents.
     */
    ArrayList<String> photoUrls = new ArrayList<>();
}
