/*
 * Covers Jucontrol's start-up against the portal server. It checks the splash-to-WebView switch,
 * the saved version and cache clearing, the start-up time limit with a portal that never answers,
 * logging out tokens from an earlier login, and the localized offline alert. It also walks through
 * the chain of permission requests: storage (code 0), camera (1) and notifications (2). Answers
 * are fed back through the same activity-result dispatch the system uses, so
 * onRequestPermissionsResult sees them as it would on a device.
 */
package com.lorlevel.jucontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.ids.IdSets;

public class StartTest extends AppTestBase {

    @Test
    public void startOnlineShowsPortalAfterSplash() {
        Jucontrol app = start();
        assertEquals(View.VISIBLE, app.findViewById(R.id.splash).getVisibility());

        // The splash stays until the looper has run 3 s of delayed work, so the portal is not
        // loaded before then.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals(server.portalUrl(), lastLoaded(app));
        assertEquals(View.GONE, app.findViewById(R.id.splash).getVisibility());
        assertEquals(View.VISIBLE, app.webView.getVisibility());
    }

    @Test
    public void changedVersionIsSavedAndClearsCaches() throws Exception {
        Jucontrol app = start();
        // The first start sees version "2" from the server, saves it to version.txt and clears the
        // WebView cache.
        assertEquals("2", readFile("version.txt"));
        assertTrue(shadowOf(app.webView).wasClearCacheCalled());

        // A second start sees the same saved version and does not clear the cache again.
        assertFalse(shadowOf(start().webView).wasClearCacheCalled());
    }

    @Test
    public void silentPortalHoldsUpTheStartNoLongerThanTheTimeout() throws Exception {
        // the portal takes the connection but never answers; after 20 s it hangs up
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Port 0 picks a free port, and backlog 1 lets the connection be queued though accept() is
        // never called. The socket is closed after 20 s on a separate thread.
        Executors.newSingleThreadScheduledExecutor().schedule(() -> { silent.close(); return null; }, 20, TimeUnit.SECONDS);
        prefs().edit().putString("baseUrl", "http://127.0.0.1:" + silent.getLocalPort()).commit();
        long begin = System.nanoTime();
        start();
        // start() must return within 10 s, well before the 20 s close, so the app's request has to
        // give up on its own.
        assertTrue(System.nanoTime() - begin < TimeUnit.SECONDS.toNanos(10));
    }

    @Test
    public void tokensOfEarlierLoginAreLoggedOutAtStart() throws Exception {
        writeFile("token.txt", "K1,J1");
        start();
        // Of the pair "K1,J1", the first token is logged out at the portal and the second at the
        // push server.
        assertEquals(List.of("K1"), server.portalLogouts());
        assertEquals(List.of("J1"), server.pushLogouts());
    }

    @Test
    public void startOfflineShowsAlertInDeviceLanguage() {
        goOffline();
        Locale before = Locale.getDefault();
        try {
            start();
            ShadowAlertDialog english = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Message", english.getTitle());
            assertEquals("Kindly check your internet connection and restart the app.", english.getMessage());

            // The default locale is changed before the second start, which then shows German
            // strings. The finally block restores the old locale so later tests still get English.
            Locale.setDefault(Locale.GERMANY);
            start();
            ShadowAlertDialog german = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Meldung", german.getTitle());
            assertEquals("Bitte überprüfen Sie Ihre Internetverbindung und starten Sie die App neu.", german.getMessage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void permissionsAreAskedOneAfterAnother() {
        Jucontrol app = start();
        ShadowActivity activity = shadowOf(app);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activity.getLastRequestedPermission().requestedPermissions);

        answer(app, 0, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.downloadDir);
        // Granting storage sets downloadDir to the public Downloads folder and moves on to request
        // 1, the camera.
        assertEquals(1, activity.getLastRequestedPermission().requestCode);

        // The notification request (code 2) comes only after 8 s of looper time.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        ShadowActivity.PermissionsRequest notifications = activity.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, notifications.requestedPermissions);
        answer(app, 2, Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_DENIED);
        // A denial is remembered as request-permission=false.
        assertFalse(prefs().getBoolean("request-permission", true));

        answer(app, 1, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals("Kamera zugriff verweigert", ShadowToast.getTextOfLatestToast());
        // Denying the camera shows a toast and closes the app.
        assertTrue(app.isFinishing());

        Jucontrol again = start();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // After that stored denial, the next start skips the notification request, so code 0
        // remains the last request.
        assertEquals(0, shadowOf(again).getLastRequestedPermission().requestCode);

        answer(again, 0, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        // A denied storage request leaves downloadDir equal to the folder the earlier grant gave.
        assertEquals(app.downloadDir, again.downloadDir);
        assertEquals(1, shadowOf(again).getLastRequestedPermission().requestCode);
        // Empty arrays are what Android delivers when a request is interrupted. For codes 0 and 1
        // they must not close the app.
        again.onRequestPermissionsResult(0, new String[0], new int[0]);
        again.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(again.isFinishing());
    }

    /** Delivers the answer to a permission request as the system does. */
    private static void answer(Jucontrol app, int requestCode, String permission, int result) {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // "@android:requestPermissions:" is the key Activity uses to send a result to
        // onRequestPermissionsResult, with the names and results read from these extras.
        shadowOf(app).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void backKeyGoesBackInThePage() {
        Jucontrol app = start();
        app.onBackPressed();
        // Back is handed to the page as back_history() instead of closing the activity.
        assertEquals("javascript:back_history()", lastLoaded(app));
    }

    @Test
    public void optionsMenuHasItsSettingsItem() {
        Jucontrol app = start();
        RoboMenu menu = new RoboMenu(app);
        assertTrue(app.onCreateOptionsMenu(menu));
        assertTrue(app.onOptionsItemSelected(menu.findItem(R.id.actionSettings)));
    }

    @Test
    public void kotlinIdSetIsShared() {
        // The Kotlin companion's ids property is read from Java through its generated getter.
        assertEquals(Set.of(7, 20), IdSets.Companion.getIds());
    }
}
