/*
 * Previews a document passed in through intent extras. init takes FILE_NAME as the title and then
 * picks one of two paths. A non-empty FILE_URL is loaded in the web view; otherwise the web view
 * is hidden and a TbsReaderView filling the root layout opens the local FILE_PATH. The reader view
 * is stopped in onDestroy.
 */
package com.selmenex.replay;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.basic.framework.Util.TextUtil;
import com.basic.framework.base.BaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class PreViewActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    private TbsReaderView mTbsReaderView;

    private ProgressWebView webView;
    private String fileName;
    private String filePath;

    private String fileUrl;
    /**
     * Extra keys shared with MainActivity, which fills FILE_PATH and FILE_NAME.
     */
    public static String FILE_PATH = "filePath";

    public static String FILE_URL = "fileUrl";

    public static String FILE_NAME = "fileName";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_preview);
        changeActionBarIconTextColorForLightBg();
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is set up and the screen stays empty.
        if (bundle == null) {
            return;
        }

        fileName = bundle.getString(FILE_NAME);

        filePath = bundle.getString(FILE_PATH);

        fileUrl = bundle.getString(FILE_URL);

        setTitle(fileName);

        webView = findViewById(R.id.webView);

        // Created in both branches but attached only in the local-file branch.
        mTbsReaderView = new TbsReaderView(this, this);
        if (!TextUtil.isNull(fileUrl)) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(fileUrl);
        } else {
            webView.setVisibility(View.GONE);
            RelativeLayout rootLayout = findViewById(R.id.rl_root);

            rootLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {

                displayFile(filePath.trim(), fileName.trim());
            }
        }
    }

    private void displayFile(final String filePath, final String fileName) {
        //SD卡目录
        String localPath = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";

        // The reader gets the file path and a temp folder under external storage; that folder is
        // created one level deep if missing.
        File file = new File(localPath);

        if (!file.exists()) {

            if (!file.mkdir())
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
        }
        Bundle bundle = new Bundle();
        //SD卡文档路径
        bundle.putString("filePath", FileUtils.getFilePath(new File(filePath)));
        //SD卡临时文件路径目录
        bundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/TbsReaderTemp");
        //加载文件前的初始化工作，加载支持不同格式的插件
        if (mTbsReaderView.preOpen(FileUtils.getFileType(fileName), false)) {
            //打开文件
            mTbsReaderView.openFile(bundle);
        }
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init may return before the reader exists, hence the null check.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }
}
