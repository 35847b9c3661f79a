package com.lorlevel.jucontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.Ids;
import portal.PortalServer;

/**
 * Starts the app in its host, Robolectric, against the portal stand-in on loopback, and prints
 * what a person would see. Not a test (it asserts nothing, and surefire's default run leaves it
 * out): mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PortalServer server = new PortalServer("1");
        RuntimeEnvironment.getApplication().getSharedPreferences("JUCONTROL1_4", Context.MODE_PRIVATE).edit()
                .putString("baseUrl", server.portalUrl()).putString("pushUrl", server.pushUrl()).commit();
        try {
            Jucontrol app = Robolectric.buildActivity(Jucontrol.class).setup().get();
            show(app, "at start");
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            show(app, "after the splash");
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            System.out.println("permissions asked last: "
                    + Arrays.toString(shadowOf(app).getLastRequestedPermission().requestedPermissions));
        } finally {
            server.stop();
        }
    }

    private static void show(Jucontrol app, String when) {
        System.out.println("-- " + when);
        System.out.println("splash: " + (app.findViewById(Ids.splash).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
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
