/*
 * Robolectric tests for the filemanager FileUtils, run against a mounted external storage root.
 * They cover appending and replacing strings, saving bitmaps, three deletion helpers, path lookups
 * with and without external storage, and building FileProvider Uris. at() resolves a name under
 * that root.
 */
package com.basic.framework.filemanager;

import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.*;
import java.util.HashMap;

import static android.os.Environment.*;
import static com.basic.framework.filemanager.FileUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowEnvironment.setExternalStorageState;
import android.support.v4.content.FileProvider;
import java.util.HashMap;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    Application app;
    File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with storage mounted; paths() later switches it to removed.
        setExternalStorageState(MEDIA_MOUNTED);
        root = getExternalStorageDirectory();
    }

    String at(String name) {
        return new File(root, name).getPath();
    }

    @Test
    public void stringsAppendOrReplace() {
        String f = at("a/b/t.txt");
        // setFilePath(f, false) succeeds for a new file two folders deep, and the writes that
        // follow succeed.
        assertTrue(setFilePath(f, false));
        saveStringToFile(f, "x", true, false);
        saveStringToFile(f, "y", true, false);
        assertEquals("xy", readFile(f));
        saveStringToFile(f, "z", false, false);
        assertEquals("z", readFile(f));
        // With the last flag true, the content is replaced even though append is true, so w
        // overwrites z.
        saveStringToFile(f, "w", true, true);
        assertEquals("w", readFile(f));
        // Passing true removes the file, while the root directory itself is rejected with false.
        assertTrue(setFilePath(f, true));
        assertFalse(new File(f).exists());
        assertFalse(setFilePath(root.getPath(), false));
    }

    @Test
    public void bitmapsSaved() {
        Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        saveBitmapToFile(bmp, Bitmap.CompressFormat.PNG, at("p.png"));
        assertEquals(3, BitmapFactory.decodeFile(at("p.png")).getWidth());
        saveBitmap(bmp, app, "s");
        // saveBitmap writes under photo_cache in the app's external files directory, using the
        // given name plus .jpg.
        File saved = new File(app.getExternalFilesDir(null), "photo_cache/s.jpg");
        assertEquals(2, BitmapFactory.decodeFile(saved.getPath()).getHeight());
    }

    @Test
    public void deletes() {
        setFilePath(at("d/e/f.txt"), false);
        assertTrue(deleteFile(at("d")));
        assertFalse(new File(at("d")).exists());
        setFilePath(at("d/e/f.txt"), false);
        deleteDirWithFiles(new File(at("d")));
        assertFalse(new File(at("d")).exists());
        setFilePath(at("g/h.txt"), false);
        // The JVM policy is swapped for one that grants everything so that deleteDirectory's
        // checks pass. The previous policy is restored in finally so other tests are unaffected.
        Policy jvm = Policy.getPolicy();
        // as on Android, where SecurityManager checks never deny
        Policy.setPolicy(new Policy() {
            public boolean implies(ProtectionDomain d, Permission p) { return true; }
        });
        try {
            // deleteDirectory takes a path relative to the external storage root, here /g.
            assertTrue(deleteDirectory(app, "/g"));
        } finally {
            Policy.setPolicy(jvm);
        }
        assertFalse(new File(at("g")).exists());
    }

    @Test
    public void paths() {
        assertEquals(app.getExternalFilesDir("x").getPath(), getFilePath(app, "x"));
        assertEquals(app.getExternalCacheDir().getPath(), getTempFilePath(app));
        assertEquals(root.getPath(), getSDCardPath(app));
        setExternalStorageState(MEDIA_REMOVED);
        // With storage removed, getSDCardPath falls back to the internal files directory.
        assertEquals(app.getFilesDir().getPath(), getSDCardPath(app));
        // A null external cache dir makes getTempFilePath return an empty string rather than null.
        assertEquals("", getTempFilePath(new ContextWrapper(app) {
            @Override public File getExternalCacheDir() { return null; }
        }));
    }

    @Test
    public void uriThroughFileProvider() {
        // Clears FileProvider's static cache of path strategies, so a strategy built for an
        // earlier test's application is not reused.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        File f = new File(app.getExternalCacheDir(), "c.jpg");
        // A file in the external cache maps through the provider authority to this content Uri and
        // keeps its name c.jpg.
        assertEquals("content://com.selmenex.replay.provider/external_cache/c.jpg", getUri(f).toString());
    }
}
