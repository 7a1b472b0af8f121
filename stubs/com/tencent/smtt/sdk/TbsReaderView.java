/*
 * openFile reads the path from the bundle's filePath key and replaces any earlier content with a
 * scrolling, selectable text view. It then reports action 0 with the path and a success flag to
 * the callback. preOpen accepts only the nine listed extensions, case-insensitively, and ignores
 * its boolean argument.
 */
package com.tencent.smtt.sdk;

// Stand-in written for this project for the X5 document reader view of the Tencent TBS SDK: its real
// renderer is fetched at run time from its maker's servers and can't be had here. Text files are
// shown as text; other allowed documents as their name and size.

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {
    private static final List<String> TYPES = Arrays.asList("xls", "xlsx", "pdf", "ppt", "pptx", "doc", "docx", "txt", "text");
    private static final int ACTION_OPEN = 0;

    private final ReaderCallback callback;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    public boolean preOpen(String ext, boolean b) {
        return ext != null && TYPES.contains(ext.toLowerCase(Locale.US));
    }

    public void openFile(Bundle bundle) {
        removeAllViews();
        File file = new File(bundle.getString("filePath", ""));
        String name = file.getName();
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        TextView text = new TextView(getContext());
        text.setPadding(32, 32, 32, 32);
        text.setTextIsSelectable(true);
        boolean ok = file.isFile();
        if (!ok) {
            text.setText("无法打开文件：" + name);
        } else if ("txt".equals(ext) || "text".equals(ext)) {
            try {
                text.setText(readText(file));
            } catch (IOException e) {
                ok = false;
                text.setText("无法读取文件：" + name);
            }
        } else {
            text.setText(name + "\n" + Formatter.formatFileSize(getContext(), file.length()));
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(text);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (callback != null) {
            callback.onCallBackAction(ACTION_OPEN, file.getPath(), ok);
        }
    }

    private static String readText(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int len;
            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    public void onStop() {
        removeAllViews();
    }

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }
}
