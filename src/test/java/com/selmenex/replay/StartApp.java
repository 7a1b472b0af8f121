/*
 * Boots the application under Robolectric and resolves the package's launcher intent to an
 * activity class. It then builds that activity up to visible, runs pending main-looper work and
 * prints the resulting view tree. main runs the class through JUnit because the Robolectric runner
 * has to set up the Android environment, and it turns the result into exit code 0 or 1.
 */
package com.selmenex.replay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: Robolectric boots the manifest's application, the launcher
 * intent of the package names the activity, and the screen it shows is printed.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.selmenex.replay.StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name, so whichever activity the manifest marks as launcher is
        // shown; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during start-up so the printed tree reflects it.
        ShadowLooper.idleMainLooper();
        System.out.println("activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent + view.getClass().getSimpleName());
        // NO_ID and ids of zero or below are skipped; an id with no resource entry throws, and
        // that view is then printed without a name.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        line.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
            line.append(" bridge=").append(shadowOf((WebView) view).getJavascriptInterface("android") != null ? "android" : "none");
        }
        System.out.println(line);
        // A WebView's children are not listed, only its URL and whether the android bridge is
        // registered; each level down is indented two more spaces.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
