/*
 * Exercises the photo parts of MainActivity's JavaScript bridge: picking several images,
 * previewing one or many, and choosing a head photo from the gallery or camera with an optional
 * crop step. Each test starts a fresh activity with storage and camera granted and calls a bridge
 * method. It then plays the picker, camera or crop app by writing a JPEG and feeding an activity
 * result back. Finally it runs the main looper through sent to collect what the page received.
 * Images are solid red JPEGs drawn with native graphics, so their decoded widths show which file
 * or size reached the page.
 */
package com.selmenex.replay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;

import com.basic.framework.widget.dialog.photo.TransferPhotoInfoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetAddress;
import java.util.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBridgeTest {
    /**
     * OUT is the extra through which camera and crop intents carry the Uri to write to; CROP is
     * the action the crop step is expected to use.
     */
    private static final String OUT = MediaStore.EXTRA_OUTPUT, CROP = "com.android.camera.action.CROP";
    private MainActivity activity;
    private ShadowActivity sa;
    private ShadowWebView web;
    private MainActivity.JsInteration js;

    @Before
    public void setUp() {
        // FileProvider keeps the first test's temp dirs in a static cache
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Granted up front so start-up requests nothing and the photo paths run as they do with
        // permission given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sa = shadowOf(activity);
        web = shadowOf((WebView) activity.findViewById(R.id.webView));
        js = (MainActivity.JsInteration) web.getJavascriptInterface("android");
    }

    private static byte[] jpeg(int w, int h) {
        // A single-colour ARGB_8888 bitmap compressed at quality 90 gives a small valid JPEG that
        // decodes back to w by h.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private File file(String name, int w, int h) throws IOException {
        // Files go in the cache dir; tests pass their paths to the bridge as picked photos, or as
        // file Uris.
        File f = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(jpeg(w, h));
        out.close();
        return f;
    }

    private void write(Uri uri, int size) throws IOException {
        // Writes through the content resolver, as a camera or crop app would, so the bytes land
        // wherever the activity's Uri points.
        OutputStream out = activity.getContentResolver().openOutputStream(uri);
        out.write(jpeg(size, size));
        out.close();
    }

    /** runs the main looper; the widths of the JPEGs sent by getPhoto, one a call */
    private List<Integer> sent() {
        List<Integer> got = new ArrayList<>();
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        String last = web.getLastLoadedUrl();
        // Runs queued main-thread tasks one at a time and reads the loaded URL after each, so
        // several sends in a row are each counted; reading once at the end would keep only the
        // last.
        while (!l.isIdle()) {
            l.runOneTask();
            String u = web.getLastLoadedUrl();
            // Reference comparison is used here; each load that stores a new string counts, even
            // if its text equals the previous URL.
            if (u != last) {
                // Expected form: javascript:getPhoto(" then a space, then the data, then "). The
                // prefix with that space is 22 characters, so the data starts at index 22 and ends
                // two characters before the end.
                assertTrue(u, u.matches("javascript:getPhoto\\(\" [A-Za-z0-9+/=]+\"\\)"));
                byte[] d = Base64.decode(u.substring(22, u.length() - 2), 0);
                // 0xFFD8 is the JPEG start-of-image marker, so this checks that the page was sent
                // a JPEG and not some other format.
                assertEquals(0xFFD8, (d[0] & 0xFF) << 8 | d[1] & 0xFF);
                got.add(BitmapFactory.decodeByteArray(d, 0, d.length).getWidth());
                last = u;
            }
        }
        return got;
    }

    private IntentForResult asked(String action) {
        IntentForResult r = sa.getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        return r;
    }

    @Test
    public void upLoadImagesSendsEachPickedPhoto() throws Exception {
        // 3 is passed as the number of photos the page can still take; the picker is expected
        // under request code 233.
        js.upLoadImages(3);
        IntentForResult started = sa.getNextStartedActivityForResult();
        assertEquals(233, started.requestCode);
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", started.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(
                file("a.jpg", 2048, 1024).getPath(), file("b.jpg", 60, 40).getPath()));
        // The 2048x1024 image should arrive 1024 wide and the 60x40 one at its own 60, so only the
        // large one is scaled down, and both arrive in picked order.
        sa.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        assertEquals(Arrays.asList(1024, 60), sent());
    }

    @Test
    public void upLoadImagesWithNoRoomToastsOnly() {
        // With no slots left, the five-photo limit toast should show and nothing should be
        // started.
        js.upLoadImages(0);
        assertEquals("图片最多上传5张!", ShadowToast.getTextOfLatestToast());
        assertNull(sa.getNextStartedActivity());
    }

    @Test
    public void showImagesOpensPreviewAtCurrent() {
        // The list should reach the pager unchanged and in order, with the index passed as
        // CURRENT_ITEM.
        js.showImage(new String[]{"http://127.0.0.1/1.jpg", "/sdcard/2.jpg"}, 1);
        Intent i = sa.getNextStartedActivity();
        assertEquals("me.iwf.photopicker.PhotoPagerActivity", i.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1/1.jpg", "/sdcard/2.jpg"), i.getStringArrayListExtra("PHOTOS"));
        assertEquals(1, i.getIntExtra("CURRENT_ITEM", 0));
    }

    private ImageView preview(String url) {
        // A single string should open PhotoPreViewActivity; the intent is then built into that
        // activity so its image view can be inspected.
        js.showImage(url);
        Intent i = sa.getNextStartedActivity();
        assertEquals(PhotoPreViewActivity.class.getName(), i.getComponent().getClassName());
        return (ImageView) Robolectric.buildActivity(PhotoPreViewActivity.class, i).setup().get().findViewById(R.id.img_touch);
    }

    private static int width(ImageView img) {
        return ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showImageShowsBase64AndHttpImage() throws Exception {
        // A Base64 string is shown directly: the 30x20 JPEG gives a bitmap 30 wide.
        assertEquals(30, width(preview(Base64.encodeToString(jpeg(30, 20), Base64.DEFAULT))));
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(jpeg(50, 25))));
        // Port 0 binds any free port on the loopback address; getPort reads it back for the URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            ImageView img = preview("http://127.0.0.1:" + server.getPort() + "/p.jpg");
            long end = System.currentTimeMillis() + 10000;
            // The HTTP image arrives off the main thread, so the loop polls for up to ten seconds
            // and idles the main looper each time so the posted result can be applied.
            while (img.getDrawable() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(50, width(img));
            assertEquals("/p.jpg", server.takeRequest().getPath());
        } finally {
            server.shutdown();
        }
        // An empty string should start nothing.
        js.showImage("");
        assertNull(sa.getNextStartedActivity());
    }

    private TransferPhotoInfoDialog dialog() {
        js.showHeadPhoto();
        // showHeadPhoto is expected to show a TransferPhotoInfoDialog; the cast fails if the
        // latest dialog is another type.
        TransferPhotoInfoDialog d = (TransferPhotoInfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** the crop app gets the source and answers with a square of the given size; the page gets it */
    private void cropAndCheck(Uri source, int size) throws IOException {
        IntentForResult crop = asked(CROP);
        // The crop must be given the image chosen before it; the square written to its OUT Uri is
        // what the page must get, not the source.
        assertEquals(source, crop.intent.getData());
        write((Uri) crop.intent.getParcelableExtra(OUT), size);
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(size), sent());
    }

    @Test
    public void headPhotoFromGallery() throws Exception {
        dialog().findViewById(R.id.btn_gallery).performClick();
        IntentForResult pick = asked(Intent.ACTION_PICK);
        Uri picked = Uri.fromFile(file("g.jpg", 80, 60));
        // The gallery answers with a file Uri in the result data, and that Uri should go on to the
        // crop step.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        cropAndCheck(picked, 50);
    }

    private Uri shoot(int size) throws IOException {
        dialog().findViewById(R.id.btn_camera).performClick();
        IntentForResult shot = asked(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is expected to write through a Uri of the app's own FileProvider authority;
        // the result carries no data because the shot is already at that Uri.
        Uri out = shot.intent.getParcelableExtra(OUT);
        assertEquals("com.selmenex.replay.provider", out.getAuthority());
        write(out, size);
        sa.receiveResult(shot.intent, Activity.RESULT_OK, null);
        return out;
    }

    @Test
    public void headPhotoFromCamera() throws Exception {
        cropAndCheck(shoot(90), 40);
    }

    @Test
    public void headPhotoWithoutCropAppSendsTheShot() throws Exception {
        // checkActivities makes a start fail when nothing resolves the intent; only the camera
        // gets a ResolveInfo, so no crop app exists and the 70-pixel shot should reach the page as
        // taken.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new android.content.pm.ResolveInfo());
        shoot(70);
        assertEquals(Arrays.asList(70), sent());
    }

    @Test
    public void headPhotoCancelsSendNothing() throws IOException {
        TransferPhotoInfoDialog d = dialog();
        // Cancel should close the dialog and start nothing.
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertNull(sa.getNextStartedActivity());
        dialog().findViewById(R.id.btn_gallery).performClick();
        // A cancelled gallery pick must not go on to the crop step.
        sa.receiveResult(asked(Intent.ACTION_PICK).intent, Activity.RESULT_CANCELED, null);
        dialog().findViewById(R.id.btn_camera).performClick();
        IntentForResult shot = asked(MediaStore.ACTION_IMAGE_CAPTURE);
        // Even with a shot already written, a cancelled capture must start no crop and send
        // nothing.
        write((Uri) shot.intent.getParcelableExtra(OUT), 10);
        sa.receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertNull(sa.getNextStartedActivityForResult());
        assertTrue(sent().isEmpty());
    }
}
