package com.lorlevel.jucontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric, against the portal stand-in on loopback, and prints
 * what a person would see. Not a test (it asserts nothing, and surefire's default run leaves it
 * out): mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

    @Test
    public void startTheApp() {
        Jucontrol app = start();
        show(app, "at start");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        show(app, "after the splash");
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        System.out.println("permissions asked last: "
                + Arrays.toString(shadowOf(app).getLastRequestedPermission().requestedPermissions));
    }

    private static void show(Jucontrol app, String when) {
        System.out.println("-- " + when);
        System.out.println("splash: " + (app.findViewById(R.id.splash).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("WebView: " + (app.webView.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", loaded " + shadowOf(app.webView).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
