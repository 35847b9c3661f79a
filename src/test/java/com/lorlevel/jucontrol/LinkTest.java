/*
 * Drives Jucontrol's link handling the way the WebView would, through follow(). Each test checks
 * what the app does in response: which activity it starts (for a result or not), what it loads
 * into the WebView, what it stores in preferences and files, and what the portal server recorded.
 * A QR scan is tested end to end: a generated NV21 frame goes to CustomScannerActivity, and its
 * result is then delivered back to Jucontrol.
 */
package com.lorlevel.jucontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class LinkTest extends AppTestBase {

    private Intent nextStarted(Jucontrol app) {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void scannedQrCodeIsHandedToThePage() throws Exception {
        Jucontrol app = start();
        // The location query parameter is optional; the last step checks that a link without it
        // also opens the scanner.
        follow(app, "https://127.0.0.1/app/qrcode?location=Hall%201");
        ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class, scan.intent).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame needs width*height*3/2 bytes, for example 12 for a 4x2 preview. A frame
        // with no pattern decodes to nothing, so the ReaderException path leaves the scanner
        // running.
        scanner.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        assertFalse(scanner.isFinishing());
        // The text holds a percent sign and double quotes so the next assertion can check how the
        // app escapes them.
        scanner.onPreviewFrame(frame("50% \"Hall 1\"", size), camera);
        assertTrue(scanner.isFinishing());

        shadowOf(app).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The scanned text 50% "Hall 1" arrives as 50%25 \"Hall 1\": each quote gets a backslash,
        // % becomes %25, and the whole string is wrapped in scannerCallback("...").
        assertEquals("javascript:scannerCallback(\"50%25 \\\"Hall 1\\\"\")", lastLoaded(app));

        app.webView.loadUrl("about:blank");
        // A cancelled scan must load nothing. The about:blank loaded just before stays the last
        // loaded URL, which proves this.
        shadowOf(app).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("about:blank", lastLoaded(app));

        follow(app, "https://127.0.0.1/app/qrcode");
        assertEquals(CustomScannerActivity.class.getName(), shadowOf(app).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A camera preview frame (NV21) that shows the QR code of text. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // Encoding at the preview size lets the code fill the whole luminance plane, including the
        // writer's quiet zone.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the first width*height bytes are filled, because the scanner reads only
                // that luminance plane. A dark module gets 0 and a light one 255; ZXing reads the
                // stored byte -1 as unsigned 255.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void videoDownloadOpensTheFilmAndTellsThePage() {
        Jucontrol app = start();
        follow(app, "app://video-download");
        Intent video = nextStarted(app);
        // The film URL is built on the configured portal address, so it follows whatever baseUrl
        // the test set.
        assertEquals(Uri.parse(server.portalUrl() + "/video/i-soft-film.mp4"), video.getData());
        assertEquals("application/mp4", video.getType());
        // The page is told the player is ready right after the viewer intent is started.
        assertEquals("javascript:video_player_ready()", lastLoaded(app));

        goOffline();
        follow(app, "app://video");
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void productLinkOpensInViewerOnlineAndAlertsOffline() {
        Jucontrol app = start();
        String product = "https://vendor.example/produkt/ju-1.pdf";
        // The handler returns false even though it opened a viewer, as the assertion shows.
        assertFalse(follow(app, product));
        assertEquals(Uri.parse(product), nextStarted(app).getData());

        goOffline();
        // Offline, a PDF link on the portal starts nothing and only shows the alert.
        assertFalse(follow(app, server.portalUrl() + "/upload/plan.pdf"));
        assertNull(nextStarted(app));
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void outsideLinksOpenInBrowserAndPortalPagesInWebView() {
        Jucontrol app = start();
        // A foreign host returns true and goes to a VIEW intent.
        assertTrue(follow(app, "https://www.example.org/news"));
        assertEquals(Uri.parse("https://www.example.org/news"), nextStarted(app).getData());

        // A portal host returns false, starts no activity and is loaded into the WebView.
        assertFalse(follow(app, "https://127.0.0.1/index.php"));
        assertNull(nextStarted(app));
        assertEquals("https://127.0.0.1/index.php", lastLoaded(app));
    }

    @Test
    public void loginRegistersStoredPushToken() throws Exception {
        // A token already in preferences is registered as is, instead of asking the push service.
        prefs().edit().putString("token", "push-1").commit();
        Jucontrol app = start();
        follow(app, "https://127.0.0.1/?knmtoken=K2&judotoken=J2&username=Anna%20B");
        assertEquals("push-1", server.tokens().get("Anna B"));
        assertEquals("Anna B", prefs().getString("username", null));
        // The two tokens from the login link are joined with a comma. StartTest writes this same
        // format to test the logout at the next start.
        assertEquals("K2,J2", readFile("token.txt"));

        // A link with only a username registers nothing.
        assertFalse(follow(app, "https://127.0.0.1/?username=Carl"));
        assertFalse(server.tokens().containsKey("Carl"));
    }

    @Test
    public void loginWithoutStoredTokenRegistersPushServiceToken() {
        Jucontrol app = start();
        follow(app, "https://127.0.0.1/?knmtoken=K3&judotoken=J3&username=Ben");
        // With no stored token, the token comes from FirebaseMessaging.getInstance().getToken().
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), server.tokens().get("Ben"));
    }

    @Test
    public void logoutDeletesTheUsersToken() {
        prefs().edit().putString("token", "push-1").putString("username", "Anna").commit();
        server.tokens().put("Anna", "push-1");
        Jucontrol app = start();
        follow(app, "https://127.0.0.1/logout");
        assertFalse(server.tokens().containsKey("Anna"));
        // Logout leaves username as an empty string rather than removing the key.
        assertEquals("", prefs().getString("username", null));
    }

    @Test
    public void sslErrorOffersToExit() {
        Jucontrol app = start();
        // The test passes null for the handler and the error, so the client's dialog path must not
        // need them.
        shadowOf(app.webView).getWebViewClient().onReceivedSslError(app.webView, null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SSL Fehler", shadowOf(dialog).getMessage());
        assertEquals("EXIT APP", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void connectivityChangesAreToldToThePage() {
        Jucontrol app = start();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so it has to be idled before the result
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:webviewConnectivity(\"online\")", lastLoaded(app));

        goOffline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:webviewConnectivity(\"offline\")", lastLoaded(app));
    }

    @Test
    public void pdfFromThePageIsSavedAndOpened() throws Exception {
        // The permission is granted before start so that the app can write to the download
        // directory.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Jucontrol app = start();
        byte[] pdf = "%PDF-1.4 plan".getBytes();
        JSinterface bridge = (JSinterface) shadowOf(app.webView).getJavascriptInterface("jsInterface");
        // NO_WRAP keeps the Base64 text on one line, so no line break ends up inside the data URL.
        bridge.pdf("data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP));

        Intent viewer = nextStarted(app);
        assertEquals("application/pdf", viewer.getType());
        File saved = new File(viewer.getData().getPath());
        assertEquals(new File(app.downloadDir, "ju-control-PDFs"), saved.getParentFile());
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity matches the viewer intent. This drives the app to its toast fallback.
        shadowOf(application).checkActivities(true);
        bridge.pdf("data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP));
        assertEquals("saved in download directory", ShadowToast.getTextOfLatestToast());
    }
}
