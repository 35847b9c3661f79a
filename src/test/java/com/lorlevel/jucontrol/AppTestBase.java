/*
 * Each test gets a fresh PortalServer, and its portal and push addresses are written to the app's
 * preferences as baseUrl and pushUrl before any Jucontrol is built, so the app reads them on
 * start. The server is stopped after each test. Subclasses start the app with start(), pass links
 * to its WebView client with follow(), and check the outcome through lastLoaded(), prefs() and the
 * app's private files.
 */
package com.lorlevel.jucontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import portal.PortalServer;

/** Starts the portal and push-server stand-in (announcing version 2) and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application application = RuntimeEnvironment.getApplication();
    protected PortalServer server;

    @Before
    public void startServer() throws IOException {
        server = new PortalServer("2");
        // commit() writes synchronously, so the addresses are stored before the test body starts
        // the app; apply() would write them later.
        prefs().edit().putString("baseUrl", server.portalUrl()).putString("pushUrl", server.pushUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connectivity check reads offline. Later starts and
        // link clicks in the same test take their offline paths.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    protected SharedPreferences prefs() {
        // The file name must match the app's own preferences file, or tests would read and write a
        // different store.
        return application.getSharedPreferences("JUCONTROL1_4", Context.MODE_PRIVATE);
    }

    /** Starts the app; what it opened while starting (the permission requests) is passed over. */
    protected Jucontrol start() {
        Jucontrol app = Robolectric.buildActivity(Jucontrol.class).setup().get();
        // Without this, nextStarted() in a test would first return the intents opened during
        // start-up, not the one the link caused.
        shadowOf(app).clearNextStartedActivities();
        return app;
    }

    /** Hands a link to the WebViewClient that Jucontrol set, as the WebView does. */
    protected boolean follow(Jucontrol app, String url) {
        WebView webView = app.webView;
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    protected String lastLoaded(Jucontrol app) {
        return shadowOf(app.webView).getLastLoadedUrl();
    }

    protected String readFile(String name) throws IOException {
        try (java.io.FileInputStream in = application.openFileInput(name)) {
            // The bytes are decoded with the platform default charset, the same charset writeFile
            // encodes with, so text round-trips.
            return new String(in.readAllBytes());
        }
    }

    protected void writeFile(String name, String text) throws IOException {
        try (java.io.FileOutputStream out = application.openFileOutput(name, Context.MODE_PRIVATE)) {
            // MODE_PRIVATE replaces any existing content rather than appending to it.
            out.write(text.getBytes());
        }
    }
}
