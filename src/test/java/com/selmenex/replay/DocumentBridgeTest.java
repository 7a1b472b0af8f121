/*
 * Tests the JavaScript bridge MainActivity registers on its WebView as "android", and the preview
 * activity it opens. getFile starts a content chooser and, on a result, loads a getAndroidFile
 * call carrying path, name and Base64 contents into the page, or shows a toast and leaves the page
 * as it was; preViewFile opens PreViewActivity for a local path; preViewFileUrl downloads from a
 * MockWebServer into a TbsReaderTemp folder on external storage under a progress dialog, then
 * previews the file or toasts the failure. Each test gets a new activity and server.
 */
package com.selmenex.replay;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.basic.framework.widget.dialog.BkProgressDialog;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentBridgeTest {
    /**
     * The page the activity loads at start; a refused file leaves this as the last loaded URL.
     */
    private static final String LOGIN = "https://replay.example/replay-app/#/login";
    private MainActivity activity;
    private WebView webView;
    private MainActivity.JsInteration bridge;
    private final MockWebServer server = new MockWebServer();
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Empties FileProvider's static cache so the provider is resolved again against this
        // test's application and storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        // The object registered under the JavaScript name "android".
        bridge = (MainActivity.JsInteration) shadowOf(webView).getJavascriptInterface("android");
        dir = new File(Environment.getExternalStorageDirectory(), "TbsReaderTemp");
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Cleared so getTextOfLatestToast only sees toasts from this test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private static File write(File f, byte[] bytes) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(f);
        os.write(bytes);
        os.close();
        return f;
    }

    private String pick(Uri uri) {
        bridge.getFile();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("*/*", chooser.getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Expected script in the bridge's exact format: each argument starts with a space inside its
     * quotes, and the contents are Base64 without line breaks.
     */
    private static String js(String path, String name, byte[] bytes) {
        return "javascript:getAndroidFile(\" " + path + "\",\" " + name + "\",\" "
                + Base64.encodeToString(bytes, Base64.NO_WRAP) + "\")";
    }

    @Test
    public void getFileSendsFileOfFileAndContentUri() throws Exception {
        byte[] bytes = new byte[200];
        // Values past 127 wrap, e.g. i = 40 gives 280, stored as 24, and i = 19 gives 133, stored
        // as -123, so positive and negative bytes both occur.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        File f = write(new File(activity.getFilesDir(), "plan.docx"), bytes);
        assertEquals(js(f.getAbsolutePath(), "plan.docx", bytes), pick(Uri.fromFile(f)));

        File g = write(new File(Environment.getExternalStorageDirectory(), "Download/r.pdf"), bytes);
        Uri content = FileProvider.getUriForFile(activity, "com.selmenex.replay.provider", g);
        String copy = new File(activity.getCacheDir(), "r.pdf").getAbsolutePath();
        // For a content Uri the bridge reports a copy with the same name in the cache dir.
        assertEquals(js(copy, "r.pdf", bytes), pick(content));
    }

    @Test
    public void getFileRefusesOtherTypes() throws Exception {
        File f = write(new File(activity.getFilesDir(), "photo.png"), new byte[]{1, 2});
        // An unsupported extension loads nothing, so the WebView still shows the start page, and
        // the expected toast appears.
        assertEquals(LOGIN, pick(Uri.fromFile(f)));
        assertEquals("所选文件格式不支持，请参照支持类型选择！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getFileRefusesOver30M() throws Exception {
        File f = new File(activity.getFilesDir(), "big.pdf");
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        // 30 × 1024 × 1024 + 1 = 31,457,281 bytes, one byte over the limit; setLength creates the
        // file without writing its data.
        raf.setLength(30 * 1024 * 1024 + 1);
        raf.close();
        assertEquals(LOGIN, pick(Uri.fromFile(f)));
        assertEquals("请上传不大于30M的文件！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Concatenates the text of every TextView under v, depth first, giving the text a reader view
     * displays.
     */
    private static String shown(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += shown(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    private void assertPreviews(Intent intent, String name, String text) {
        assertEquals(PreViewActivity.class.getName(), intent.getComponent().getClassName());
        PreViewActivity pre = Robolectric.buildActivity(PreViewActivity.class, intent).setup().get();
        assertEquals(name, ((TextView) pre.findViewById(R.id.tv_title)).getText().toString());
        ViewGroup root = pre.findViewById(R.id.rl_root);
        // The reader is expected as the last child added to the root layout.
        View reader = root.getChildAt(root.getChildCount() - 1);
        assertTrue(reader instanceof TbsReaderView);
        assertEquals(text, shown(reader));
    }

    @Test
    public void preViewFileOpensReader() throws Exception {
        File f = write(new File(activity.getFilesDir(), "note.txt"), "第一行\nline".getBytes("UTF-8"));
        // Spaces around path and name are trimmed, so the title reads note.txt.
        bridge.preViewFile(" " + f.getPath() + " ", " note.txt ");
        assertPreviews(shadowOf(activity).getNextStartedActivity(), "note.txt", "第一行\nline");

        // An empty path or an empty name opens nothing.
        bridge.preViewFile("", "note.txt");
        bridge.preViewFile(f.getPath(), "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Polls for up to 10 s, idling the main looper so work posted back from background threads
     * runs, then asserts the condition held.
     */
    private void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /**
     * The progress dialog shown during a download must be dismissed by the end, whether the
     * download succeeded or failed.
     */
    private void assertDialogHidden() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof BkProgressDialog);
        assertFalse(d.isShowing());
    }

    @Test
    public void preViewFileUrlDownloadsAndOpens() throws Exception {
        server.enqueue(new MockResponse().setBody("下载的内容"));
        bridge.preViewFileUrl(url("/files/1"), "doc.txt");
        // Waits for the preview activity to be started, which happens only after the download
        // finishes.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertDialogHidden();
        File f = new File(dir, "doc.txt");
        assertEquals("下载的内容", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        // The download triggers a media scan of the external storage root.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths()
                .contains(Environment.getExternalStorageDirectory().getAbsolutePath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(f.getPath(), intent.getStringExtra(PreViewActivity.FILE_PATH));
        assertPreviews(intent, "doc.txt", "下载的内容");
    }

    @Test
    public void preViewFileUrlFailuresToastAndOpenNothing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        bridge.preViewFileUrl(url("/missing"), "m.txt");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A non-success status becomes a toast carrying the code.
        assertEquals("下载失败，服务器返回 404", ShadowToast.getTextOfLatestToast());
        assertDialogHidden();

        String url = url("/gone");
        // The port is read before shutdown because the expected message names it.
        int port = server.getPort();
        server.shutdown();
        ShadowToast.reset();
        bridge.preViewFileUrl(url, "g.txt");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A connection failure shows the exception's message as the toast.
        assertEquals("Failed to connect to /127.0.0.1:" + port, ShadowToast.getTextOfLatestToast());
        assertDialogHidden();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void preViewFileUrlStaysInFolder() throws Exception {
        server.enqueue(new MockResponse().setBody("x"));
        // A name that climbs out of the download folder is rejected before any request: no
        // request, no file beside the folder and no progress dialog.
        bridge.preViewFileUrl(url("/x"), "../x");
        ShadowLooper.idleMainLooper();
        // Gives any background download time to run, so the checks below would catch it.
        Thread.sleep(300);
        assertEquals(0, server.getRequestCount());
        assertFalse(new File(dir.getParentFile(), "x").exists());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
