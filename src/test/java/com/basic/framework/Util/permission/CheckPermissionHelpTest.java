/*
 * Robolectric tests for the permission flow reached through the activity's checkSelfPermission. A
 * granted camera permission is accepted at once. A requestable one is sent to the system, and its
 * result is fed back through onRequestPermissionsResult. A denied or previously asked one leads to
 * a help dialog, whose positive button opens the app details settings. Each test starts with
 * CAMERA denied and the preference cache reset, and info logs every PermissionInfo callback into
 * log so the exact sequence can be compared. MissApp replaces the dialog with a custom
 * IMissPremissionResult.
 */
package com.basic.framework.Util.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.basic.framework.base.App;
import com.basic.framework.base.BasicApplicationTest.Ac;
import com.basic.framework.filemanager.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static android.Manifest.permission.CAMERA;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckPermissionHelpTest {
    /**
     * Its handler only records the context and permission name in the static got, so the test can
     * see what would have been shown.
     */
    public static class MissApp extends App {
        static Object[] got;

        @Override
        public CheckPermissionHelp.IMissPremissionResult createMissPremissionImp() {
            return new CheckPermissionHelp.IMissPremissionResult() {
                public void showMissPermissionDialog(Context context, String permissionName) {
                    got = new Object[]{context, permissionName};
                }
            };
        }
    }

    static final String[] CAM = {CAMERA};
    Application app;
    Ac ac;
    StringBuilder log = new StringBuilder();
    /**
     * Each callback name is appended with a semicolon, so assertions catch both which callbacks
     * ran and how often; two rejections would read reject;reject;.
     */
    PermissionInfo info = new PermissionInfo(CAM) {
        public void onPermissionAccept() { log.append("accept;"); }
        public void onPermissionReject() { log.append("reject;"); }
        public void onSettingsBack() { log.append("back;"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ac = Robolectric.buildActivity(Ac.class).setup().get();
        // Every test begins with CAMERA denied at the application level.
        shadowOf(app).denyPermissions(CAMERA);
        // Robolectric builds a new application for each test, but static fields keep their values.
        // Clearing the cached preference objects stops them from pointing at an earlier test's
        // state.
        SharedPreferencesUtils.default_sp = null;
        SharedPreferencesUtils.defalut_editor = null;
    }

    void askedBefore() {
        // Sets the flag that makes the flow skip the system request and go straight to the help
        // dialog, as notAskableHelpsAtOnceAndSettingsComesBack shows.
        SharedPreferencesUtils.putKeyValueCommit(app, "permission_asked_" + CAMERA, true);
    }

    /**
     * The check must reach the system request without firing any callback yet. result is then
     * delivered as the CAMERA grant result, where 0 is PERMISSION_GRANTED and -1 is
     * PERMISSION_DENIED.
     */
    void answer(int result) {
        ac.checkSelfPermission(info);
        assertEquals("", log.toString());
        assertArrayEquals(CAM, shadowOf(ac).getLastRequestedPermission().requestedPermissions);
        // Reuses the request code the activity sent, so the result is matched to this request.
        ac.onRequestPermissionsResult(shadowOf(ac).getLastRequestedPermission().requestCode, CAM, new int[]{result});
    }

    AlertDialog dialog() {
        // Runs pending main-thread tasks first, so a dialog that was posted rather than shown
        // directly is still found.
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void allGrantedAccepts() {
        // With the permission granted beforehand, accept fires and no request is ever sent.
        shadowOf(app).grantPermissions(CAMERA);
        ac.checkSelfPermission(info);
        assertEquals("accept;", log.toString());
        assertNull(shadowOf(ac).getLastRequestedPermission());
    }

    @Test
    public void askableGrantedAccepts() {
        answer(0);
        assertEquals("accept;", log.toString());
    }

    @Test
    public void askableDeniedRejectsAndHelpsThenQuit() {
        answer(-1);
        // A denial reports reject once. Dismissing the help dialog with its negative button must
        // not add another callback.
        assertEquals("reject;", log.toString());
        AlertDialog d = dialog();
        // The help text resource is filled with the permission's display name, wrapped in a
        // newline, a tab and quotes.
        assertEquals(app.getString(com.basic.framework.R.string.basic_framework_help_text, "\n\t\"相机\"\n"),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals("设置", d.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("退出", d.getButton(BUTTON_NEGATIVE).getText().toString());
        click(d, BUTTON_NEGATIVE);
        assertEquals("reject;", log.toString());
    }

    @Test
    public void notAskableHelpsAtOnceAndSettingsComesBack() {
        askedBefore();
        ac.checkSelfPermission(info);
        assertNull(shadowOf(ac).getLastRequestedPermission());
        click(dialog(), BUTTON_POSITIVE);
        // The positive button must start the app details settings screen for a result. Coming back
        // with RESULT_CANCELED still triggers onSettingsBack.
        Intent settings = shadowOf(ac).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.selmenex.replay", settings.getDataString());
        shadowOf(ac).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("back;", log.toString());
    }

    @Test
    @Config(application = MissApp.class)
    public void missPermissionImpReplacesDialog() {
        askedBefore();
        ac.checkSelfPermission(info);
        ShadowLooper.idleMainLooper();
        // With MissApp configured, no dialog is created. The handler instead receives the activity
        // and the same formatted name the dialog would have shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertArrayEquals(new Object[]{ac, "\n\t\"相机\"\n"}, MissApp.got);
    }
}
