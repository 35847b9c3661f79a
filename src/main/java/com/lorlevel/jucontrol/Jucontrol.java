/*
 * Hosts the portal web app in a WebView and links it to native features: QR scanning, runtime
 * permissions, push-token registration with the portal, and opening outside links, videos and
 * documents in other apps. When a network is present, onCreate configures the WebView and logs the
 * token pair saved in token.txt out of the servers. It then compares the stored app version with
 * the server's to decide whether to clear caches, adds the JavaScript bridge and loads the portal
 * after a 3-second splash. UrlLoadingClient inspects navigation URLs for keywords to start the
 * scanner, store login tokens, unregister on logout or hand links to other apps. Permissions are
 * asked as a chain: storage first, then camera from onRequestPermissionsResult, and notifications
 * on an 8-second timer. Every server request uses HttpURLConnection on the calling thread, and
 * getBaseUrl lets a stored baseUrl preference replace the built-in address.
 */
package com.lorlevel.jucontrol;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class Jucontrol extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file used by every preference read and write here, including
     * baseUrl, pushUrl, token, username and the request-permission flag.
     */
    private String prefsName = "JUCONTROL1_4";
    /**
     * ZXing helper bound to this activity. initiateScan starts the capture screen, and the scan
     * result comes back through onActivityResult.
     */
    private IntentIntegrator qrScanner = new IntentIntegrator(this);
    private String username;
    private String lastLocation;
    /**
     * Fallback address for getBaseUrl when the preferences hold no baseUrl entry.
     */
    private String baseUrl = "https://www.portal.example";
    public WebView webView;
    public JSinterface jsBridge;
    /**
     * Last URL given to shouldOverrideUrlLoading. The posted reload runnable reads it when it
     * runs, so it loads whatever URL was seen most recently at that moment.
     */
    public String currentUrl;

    /**
     * These three request codes must equal the case labels 0, 1 and 2 in
     * onRequestPermissionsResult. Changing a value without the matching label breaks the
     * permission chain.
     */
    public Integer storageRequestCode = 0;
    public Integer cameraRequestCode = 1;
    public Integer notificationRequestCode = 2;
    /**
     * Public Downloads folder, set by setDownloadDirectory once storage use is allowed. It stays
     * null while storage is refused below Android 11.
     */
    public File downloadDir = null;
    // the server calls run on the UI thread, so none may wait longer than this (ms)
    public Integer connectionTimeout = 5000;

    /**
     * Asks for the camera only when it is not yet granted. The answer arrives in
     * onRequestPermissionsResult under case 1, where a refusal closes the screen.
     */
    private void requestCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
        }

    }

    /**
     * The request-permission flag defaults to true and is turned false after the first answer in
     * onRequestPermissionsResult, so later starts skip the request. Below Android 13 (TIRAMISU),
     * notifications have no runtime permission, so nothing is asked there.
     */
    private void requestNotificationPermission() {
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean requestPermission = prefs.getBoolean("request-permission", true);
        Log.d("requestPermission", String.valueOf(requestPermission));
        if (requestPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationRequestCode);
                } else {
                    Log.d("PermissionCheck", "Permission already granted ✅");
                }
        }
    }

    /**
     * First link of the permission chain. If storage is missing, it asks and leaves the camera
     * request to onRequestPermissionsResult. If storage is already granted, it sets the directory
     * and asks for the camera directly, so the camera request follows either way.
     */
    private void initDownloadDirectory() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
        } else {
            setDownloadDirectory();
            requestCameraPermission(); // request next permission
        }
    }

    /**
     * Inner and abstract so that it can read and write the activity's webView and currentUrl.
     * SslErrorClient is the concrete subclass set on the WebView.
     */
    abstract class UrlLoadingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            // Stored before any test, so the reload queued near the end uses this URL.
            currentUrl = url;
            if (url.contains("qrcode")) {
                // Example: a URL ending in location=Hall%20B gives "Hall B". Only %20 is decoded.
                // With no location= part, or an empty one, the scanner opens with "" because split
                // drops trailing empty strings.
                String[] locationSplit = url.split("location=");
                String location = locationSplit.length > 1 ? locationSplit[1].replaceAll("%20", " ") : "";
                // openScanner uses only the location, not the view argument.
                openScanner(webView, location);
            }
            if (url.contains("video-download")) {
                // The video file always comes from the current base URL, whatever the clicked
                // link, and is handed to any installed player through ACTION_VIEW.
                Uri uri = Uri.parse(getBaseUrl() + "/video/i-soft-film.mp4");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/mp4"); // MIME type for MP4 videos
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Handle the case where no app is available to open MP4 files
                    Toast.makeText(Jucontrol.this, "Keine APP zum öffnen von mp4 installiert", Toast.LENGTH_SHORT).show();
                }
            }

            if (url.contains("data:application/pdf")) {
                Log.d("pdf", "download");
            }

            if (url.contains("video")) {
                // getActiveNetworkInfo returns null when no network is active. Both null and an
                // unavailable network count as offline.
                ConnectivityManager connMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = connMan.getActiveNetworkInfo();

                if (ni != null && ni.isAvailable()) {
                    // Calls the page's video_player_ready() function by loading a javascript: URL.
                    webView.loadUrl("javascript:video_player_ready()");
                } else {
                    AlertDialog alert = new AlertDialog.Builder(Jucontrol.this).create();

                    try {
                        // getDisplayLanguage names the language in the default locale, and the
                        // name is lowercased here. Example: a German device gives "Deutsch", so
                        // "deutsch" picks the German text, while Italian gives "italiano" and
                        // falls to the English default. The catch keeps the English text if the
                        // lookup throws.
                        String lang = Locale.getDefault().getDisplayLanguage().toLowerCase();
                        switch (lang) {
                            case "deutsch":
                                alert.setTitle("Meldung");
                                alert.setMessage("Bitte überprüfen Sie Ihre Internetverbindung und starten Sie die App neu.");
                                break;
                            case "english":
                                alert.setTitle("Message");
                                alert.setMessage("Kindly check your internet connection and restart the app.");
                                break;
                            case "français":
                                alert.setTitle("Message");
                                alert.setMessage("Veuillez vérifier votre connexion Internet et redémarrez l’application.");
                                break;
                            case "nederlands":
                                alert.setTitle("Bericht");
                                alert.setMessage("Gelieve uw internetverbinding te controleren en de app opnieuw te starten.");
                                break;
                            default:
                                alert.setTitle("Message");
                                alert.setMessage("Kindly check your internet connection and restart the app.");
                                break;
                        }
                    }
                    catch (Exception el) {
                        alert.setTitle("Message");
                        alert.setMessage("Kindly check your internet connection and restart the app.");
                    }

                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            }
            // ________________________________________________________________________
            // pdf
            // ________________________________________________________________________
            if (url.startsWith("https://www.vendor.example/JU") || url.startsWith("https://qr.vendor.example/JU") || url.startsWith("https://vendor.example/produkt/") || url.startsWith(getBaseUrl() + "/upload/")) {

                // Document links (three outside hosts and the portal's /upload/ folder) are opened
                // in an outside app when a network is present. Offline, they get the same
                // language-dependent alert as videos.
                ConnectivityManager connMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = connMan.getActiveNetworkInfo();

                if (ni != null && ni.isAvailable()) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Handle the case where no app is available to open PDF files
                        Toast.makeText(Jucontrol.this, "Keine APP zum öffnen von PDF installiert", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialog alert = new AlertDialog.Builder(Jucontrol.this).create();
                    try {
                        // Same language choice as in the video branch above.
                        String lang = Locale.getDefault().getDisplayLanguage().toLowerCase();
                        switch (lang) {
                            case "deutsch":
                                alert.setTitle("Meldung");
                                alert.setMessage("Bitte überprüfen Sie Ihre Internetverbindung und starten Sie die App neu.");
                                break;
                            case "english":
                                alert.setTitle("Message");
                                alert.setMessage("Kindly check your internet connection and restart the app.");
                                break;
                            case "français":
                                alert.setTitle("Message");
                                alert.setMessage("Veuillez vérifier votre connexion Internet et redémarrez l’application.");
                                break;
                            case "nederlands":
                                alert.setTitle("Bericht");
                                alert.setMessage("Gelieve uw internetverbinding te controleren en de app opnieuw te starten.");
                                break;
                            default:
                                alert.setTitle("Message");
                                alert.setMessage("Kindly check your internet connection and restart the app.");
                                break;
                        }
                    }
                    catch (Exception e) {
                        alert.setTitle("Message");
                        alert.setMessage("Kindly check your internet connection and restart the app.");
                    }

                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
                // Returns before the login, logout and browser checks, so document links never
                // reach them. Returning false also lets the WebView load the link itself.
                return false;
            }
            // ________________________________________________________________________
            // login: store tokens and register the push token
            // ________________________________________________________________________
            if (url.contains("username")) {
                try {
                    // Parameter order is required: knmtoken in the first &-part, judotoken in the
                    // second, and username last, since everything after username= is taken.
                    // Example: knmtoken=A%2B&judotoken=B&username=jo%40x yields "A+", "B" and
                    // "jo@x". A missing part throws ArrayIndexOutOfBoundsException before anything
                    // is stored.
                    String[] userSplit = url.split("username=");
                    String username = userSplit[1];
                    String urlDecoded = URLDecoder.decode(username);
                    String[] tokensSplit = url.split("&")[0].split("knmtoken=");
                    String knmtoken = tokensSplit[1];
                    String knmdecoded = URLDecoder.decode(knmtoken);

                    String[] judotokenSplit = url.split("&")[1].split("judotoken=");
                    String judotoken = judotokenSplit[1];
                    String judodecoded = URLDecoder.decode(judotoken);


                    SharedPreferences sharedpreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    // The placeholder default marks "no push token stored yet". In that case, on
                    // Android 9 and later, a fresh token is fetched from Firebase and all storing
                    // steps run later in its completion callback.
                    String token = sharedpreferences.getString("token", "Default Token String!");
                    Log.d("FirebaseMessaging", "<redacted>");

                    if (token.contains("Default Token String!") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Log.d("FirebaseMessaging", "getToekn()...");
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                Log.d("FirebaseMessaging", "onComplete...");
                                // On failure the method returns before any step, so the username
                                // preference, the server registration and token.txt all stay as
                                // they were.
                                if (!task.isSuccessful()) {
                                    Log.w("FCM", "Fetching FCM registration token failed", task.getException());

                                    return;
                                }
                                String token = task.getResult();
                                Log.d("token from Instance", "<redacted>");

                                try {
                                    // Same storing steps as the else branch below, run with the
                                    // token Firebase just delivered.
                                    SharedPreferences sp = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor myEdit = sp.edit();

                                    myEdit.putString("username", urlDecoded);
                                    // commit() writes synchronously, unlike apply(), so the
                                    // username is saved before the server request starts.
                                    myEdit.commit();

                                    setUsername(urlDecoded);
                                    // Without an executor, Firebase Tasks call this listener on
                                    // the main thread, so the request blocks it up to the
                                    // connection limits.
                                    sendTokenToServer(urlDecoded, token);
                                    Log.d("sending token to server, USER: ", urlDecoded);
                                    Log.d("sending token to server, TOKEN: ", "<redacted>");

                                    // token.txt holds the pair as "knm,judo", for example "A+,B".
                                    // MODE_PRIVATE replaces any earlier pair, and loadSavedToken
                                    // logs this pair out at the next online start.
                                    FileOutputStream outputStream = openFileOutput("token.txt", MODE_PRIVATE);
                                    outputStream.write(String.format("%s,%s", knmdecoded, judodecoded).getBytes());
                                    outputStream.flush();
                                    outputStream.close();
                                    File file = getFileStreamPath("token.txt");
                                    if (file != null || file.exists()) {
                                        FileInputStream inputStream = openFileInput("token.txt");
                                        byte[] stringBuffer = new byte[inputStream.available()];
                                        inputStream.read(stringBuffer);
                                        inputStream.close();
                                    }
                                } catch (IOException e) {
                                    // Thrown inside the callback, which runs after the surrounding
                                    // try has finished, so the outer catch below never sees it.
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    } else {
                        // The token comes from preferences here, and the same steps as in the
                        // callback run at once.
                        Log.d("token from Shared", "<redacted>");
                        SharedPreferences sp = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor myEdit = sp.edit();

                        myEdit.putString("username", urlDecoded);
                        myEdit.commit();

                        setUsername(urlDecoded);
                        sendTokenToServer(urlDecoded, token);

                        FileOutputStream outputStream = openFileOutput("token.txt", MODE_PRIVATE);
                        outputStream.write(String.format("%s,%s", knmdecoded, judodecoded).getBytes());
                        outputStream.flush();
                        outputStream.close();
                        File file = getFileStreamPath("token.txt");
                        if (file != null || file.exists()) {
                            FileInputStream inputStream = openFileInput("token.txt");
                            byte[] stringBuffer = new byte[inputStream.available()];
                            inputStream.read(stringBuffer);
                            inputStream.close();
                        }
                    }
                } catch (IOException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            // ________________________________________________________________________
            // logout
            // ________________________________________________________________________
            if (url.contains("logout")) {
                try {
                    // Reads the stored user and token first, because the username is blanked right
                    // after the unregister call.
                    SharedPreferences sp = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
                    String token = sp.getString("token", "Default Token");
                    String username  = sp.getString("username", "Default User");

                    // deleteServerToken swallows network errors, so the username is cleared even
                    // when the server could not be reached.
                    deleteServerToken(username, token);

                    SharedPreferences sharedPreferences = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor myEdit = sharedPreferences.edit();

                    myEdit.putString("username", "");
                    myEdit.commit();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // web pages outside the portal are opened in the browser
            String scheme = Uri.parse(url).getScheme();
            // isPortalUrl accepts only https on the base host, so an http link to the portal's own
            // host also opens outside.
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !isPortalUrl(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // true stops the WebView from loading the page itself.
                return true;
            }
            // load https pages of the portal inside the WebView
            if (url.startsWith("https")) {
                // The load is posted rather than run here, and it reads currentUrl when it runs,
                // not this url argument.
                Jucontrol.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(currentUrl);
                    }
                });
            }
            // Other schemes, such as data: or javascript: URLs, end here and are left to the
            // WebView.
            Log.d("_________________myURL", String.valueOf(Uri.parse(url).getHost()));
            return false;
        }
    }

    /**
     * Saves the location and starts the ZXing capture in CustomScannerActivity with no prompt and
     * no beep. The result returns through onActivityResult.
     */
    public void openScanner(View view, String location) {
        setLastLocation(location);
        qrScanner.setPrompt("").setBeepEnabled(false).setCaptureActivity(CustomScannerActivity.class).initiateScan();
    }

    /**
     * Logs a token pair out of two servers in turn: the knm token by POST to the portal's
     * /interface/, and the judo token by GET to the server named by the pushUrl preference. Each
     * request has its own try, so a failure of the first does not stop the second. Only URLEncoder
     * can throw out of the method.
     */
    public void logoutFromServer(String knmToken, String judoToken) throws UnsupportedEncodingException {
        // Example: knmToken "a b" gives token=a+b&group=register&command=logout. The same string
        // is sent both in the query and as the POST body.
        String parameters = String.format(
                "token=%s&group=%s&command=%s",
                URLEncoder.encode(knmToken, "UTF-8"),
                URLEncoder.encode("register", "UTF-8"),
                URLEncoder.encode("logout", "UTF-8")
        );
        try {
            Log.d("URL", baseUrl);
            String requestUrl = String.format(getBaseUrl() + "/interface/?%s", parameters);
            URL url = new URL(requestUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(connectionTimeout);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();

            DataOutputStream wr = new DataOutputStream(os);

            wr.writeBytes(parameters);

            wr.flush();
            wr.close();

            InputStream in = connection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isw);

            String inputLine;

            // read text returned by server
            StringBuffer sb = new StringBuffer();
            // Each line is kept with a carriage return in place of its line break.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
                sb.append('\r');
            }
            br.close();

            sb.toString().contains("\"ok\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same parameter shape for the second server, built from the judo token.
        String parameters2 = String.format(
                "token=%s&group=%s&command=%s",
                URLEncoder.encode(judoToken, "UTF-8").trim(),
                URLEncoder.encode("register", "UTF-8").trim(),
                URLEncoder.encode("logout", "UTF-8").trim()
        );
        try {
            // The push server address comes from the pushUrl preference, with a built-in default.
            String requestUrl = String.format(getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("pushUrl", "https://www.push.example:8124") + "/?%s", parameters2);
            URL url = new URL(requestUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(connectionTimeout);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();

            DataOutputStream wr = new DataOutputStream(os);

            wr.flush();
            wr.close();

            InputStream in = connection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isw);

            String inputLine;

            // read text returned by server
            StringBuffer sb = new StringBuffer();
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
                sb.append('\r');
            }
            br.close();

            sb.toString().contains("\"ok\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the inner client and the Firebase callback reach the private preferences name.
     */
    String getPrefsName() {
        return prefsName;
    }

    /**
     * Called from the permission chain once storage use is allowed, either granted or on Android
     * 11 and later.
     */
    public void setDownloadDirectory()
    {
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private void onStartupTimeout() {
        // Runs 8 seconds after startup
        Log.d("mainActivity","Timeout reached!");
        requestNotificationPermission(); // request last permission
    }

    /**
     * Read from preferences on every call, so a newly stored baseUrl applies at once to requests,
     * links and isPortalUrl.
     */
    String getBaseUrl() {
        return getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("baseUrl", baseUrl);
    }

    // tells the page whether the device is "online" or "offline"
    public void webviewConnectivity(String state) {
        // Example: "offline" runs javascript:webviewConnectivity("offline") in the page. The state
        // is inserted as-is between double quotes, so it must not contain a quote.
        webView.loadUrl(String.format("javascript:webviewConnectivity(\"%s\")", state));
    }

    /**
     * Compares only scheme and host, ignoring case: path and port do not matter. If the base URL
     * has no host, portalHost is null and every URL counts as outside.
     */
    private boolean isPortalUrl(String url) {
        Uri target = Uri.parse(url);
        String portalHost = Uri.parse(getBaseUrl()).getHost();
        return "https".equalsIgnoreCase(target.getScheme()) && portalHost != null && portalHost.equalsIgnoreCase(target.getHost());
    }

    protected void enableUniversalFileAccess(WebView wv)
    {
        try {
            wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } catch (NullPointerException e)
        {}
    }

    // logs the tokens saved in token.txt out of the servers
    public void loadSavedToken() {
        try
        {
            File file = getFileStreamPath("token.txt");
            if (file == null && !file.exists()) {
                return;
            }
            // Reads the whole file, for example "A+,B", which logs out "A+" then "B". A missing
            // file makes openFileInput throw FileNotFoundException, which the outer catch
            // swallows. Text without a comma throws in the split, and the inner catch absorbs it.
            FileInputStream inputStream = openFileInput("token.txt");
            byte[] stringBuffer = new byte[inputStream.available()];
            inputStream.read(stringBuffer);
            inputStream.close();
            String str = new String(stringBuffer);
            try {
                logoutFromServer(str.split(",")[0], str.split(",")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (IOException ioe)
        {}
    }

    /**
     * Asks the portal to drop a user's push token by POSTing a=del_token with user, token and
     * os=android to /interface/index.php. Network and server errors are printed and swallowed, so
     * callers carry on as after a success. The reply is read to the end and not inspected.
     */
    public void deleteServerToken(String user, String token) throws UnsupportedEncodingException
    {
        // Example: user "jo@x" is sent as u=jo%40x.
        String data = String.format("a=%s&u=%s&t=%s&os=%s",
                URLEncoder.encode("del_token", "UTF-8"),
                URLEncoder.encode(user, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode("android", "UTF-8") );

        URL cookieURL;
        try {
            cookieURL = new URL(getBaseUrl() + "/interface/index.php");
            HttpURLConnection cookieConnection = (HttpURLConnection)cookieURL.openConnection();
            cookieConnection.setConnectTimeout(connectionTimeout);
            cookieConnection.setReadTimeout(connectionTimeout);

            cookieConnection.setRequestMethod("POST");
            cookieConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is URL-encoded and therefore ASCII, so its byte length equals its character
            // count, and writeBytes sends exactly that many bytes.
            cookieConnection.setRequestProperty("Content-Length", Integer.toString(data.getBytes().length));
            cookieConnection.setRequestProperty("Content-Language", "en-US");
            cookieConnection.setUseCaches (false);
            cookieConnection.setDoInput (true);
            cookieConnection.setDoOutput (true);

            DataOutputStream wr = new DataOutputStream(cookieConnection.getOutputStream());
            wr.writeBytes(data);
            wr.flush();
            wr.close();

            InputStream is = cookieConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = rd.readLine()) != null) {
            }
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the push token for the user. It sends the same request as deleteServerToken but
     * with a=token, and logs each non-empty reply line.
     */
    public void sendTokenToServer(String user, String token) throws UnsupportedEncodingException {
        Log.d("sendTokenToServer", "<redacted>");
        String data = String.format(
                "a=%s&u=%s&t=%s&os=%s",
                URLEncoder.encode("token", "UTF-8"),
                URLEncoder.encode(user, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode("android", "UTF-8")
        );
        URL cookieURL;
        try {
            cookieURL = new URL(getBaseUrl() + "/interface/index.php");
            HttpURLConnection cookieConnection = (HttpURLConnection)cookieURL.openConnection();
            cookieConnection.setConnectTimeout(connectionTimeout);
            cookieConnection.setReadTimeout(connectionTimeout);

            cookieConnection.setRequestMethod("POST");
            cookieConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            cookieConnection.setRequestProperty("Content-Length", Integer.toString(data.getBytes().length));
            cookieConnection.setRequestProperty("Content-Language", "en-US");
            cookieConnection.setUseCaches (false);
            cookieConnection.setDoInput (true);
            cookieConnection.setDoOutput (true);

            DataOutputStream wr = new DataOutputStream(cookieConnection.getOutputStream());
            wr.writeBytes(data);
            wr.flush();
            wr.close();

            InputStream is = cookieConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = rd.readLine()) != null) {
                if(!line.isEmpty()) {
                    Log.d("lineFromServer", line);
                }
            }
            rd.close();
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLastLocation(String location) {
        this.lastLocation = location;
    }

    /**
     * Replaces version.txt with the given text for getStoredVersion to read at the next start. I/O
     * errors are ignored, so a failed save leaves the old value and the next start clears the
     * caches again.
     */
    public void saveVersion(String newVer) {
        try {
            FileOutputStream outputStream = openFileOutput("version.txt", MODE_PRIVATE);
            outputStream.write(newVer.getBytes());
            outputStream.flush();
            outputStream.close();
            File file = getFileStreamPath("version.txt");
            if (file != null || file.exists()) {
                FileInputStream inputStream = openFileInput("version.txt");
                byte[] stringBuffer = new byte[inputStream.available()];
                inputStream.read(stringBuffer);
                inputStream.close();
            }
        } catch (IOException ex) { }
    }

    /**
     * Returns the text of version.txt. A missing or unreadable file yields "1" through the catch.
     * Example: on a fresh install "1" is returned, so a server version of 1 clears nothing and 2
     * clears the caches.
     */
    public String getStoredVersion() {
        try {
            File file = getFileStreamPath("version.txt");
            if (file != null || file.exists()) {
                FileInputStream inputStream = openFileInput("version.txt");
                byte[] stringBuffer = new byte[inputStream.available()];
                inputStream.read(stringBuffer);
                inputStream.close();
                return new String(stringBuffer);
            } else {
                String newVer = "1";
                FileOutputStream outputStream = openFileOutput("version.txt", MODE_PRIVATE);
                outputStream.write(newVer.getBytes());
                outputStream.flush();
                outputStream.close();
                File file2 = getFileStreamPath("version.txt");
                if (file2 != null || file2.exists()) {
                    FileInputStream inputStream2 = openFileInput("version.txt");
                    byte[] stringBuffer2 = new byte[inputStream2.available()];
                    inputStream2.read(stringBuffer2);
                    inputStream2.close();
                    return new String(stringBuffer2);
                }
            }
        } catch (IOException ex) { }
        return "1";
    }

    /**
     * POSTs command=get_app_version to /interface/. It returns the JSON data field when the reply
     * text contains "ok", "1" when it does not, and null on any network or JSON error.
     */
    public String fetchServerVersion() {
        try {
            URL cookieURL = new URL(getBaseUrl() + "/interface/");
            HttpURLConnection cookieConnection = (HttpURLConnection)cookieURL.openConnection();
            cookieConnection.setConnectTimeout(connectionTimeout);
            cookieConnection.setReadTimeout(connectionTimeout);
            String dataSend ="command=get_app_version";
            cookieConnection.setRequestMethod("POST");
            cookieConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            cookieConnection.setRequestProperty("Content-Length", Integer.toString(dataSend.getBytes().length));
            cookieConnection.setRequestProperty("Content-Language", "de-DE");
            cookieConnection.setUseCaches (false);
            cookieConnection.setDoInput (true);
            cookieConnection.setDoOutput (true);

            DataOutputStream wr = new DataOutputStream(cookieConnection.getOutputStream());
            wr.writeBytes(dataSend);
            wr.flush();
            wr.close();

            InputStream is = cookieConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;

            StringBuilder response = new StringBuilder();
            // Lines are joined with '\r', which the JSON parser treats as whitespace, so a reply
            // split over several lines still parses.
            while ((line = rd.readLine()) != null) {
                if (!line.isEmpty()) {
                    response.append(line);
                    response.append('\r');
                }
            }
            rd.close();
            JSONObject object = new JSONObject(response.toString());
            if(response.toString().contains("\"ok\"")) {
                // getString also turns a numeric data value into text, so a data value of 7
                // returns "7".
                return object.getString("data");
            } else {
                return "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("_______onActivityResult", String.format("%s %s", String.valueOf(requestCode), String.valueOf(resultCode) ));
        // For request codes that did not come from the ZXing scanner, parseActivityResult returns
        // null. getContents() then throws, and the catch absorbs it. A cancelled scan leaves the
        // contents null, and nothing is sent.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        try {
            if (result.getContents() != null) {
                // scanned content is passed as a quoted JS string; '%' is escaped because javascript: URLs get percent-decoded
                String js = String.format("javascript:scannerCallback(%s)", JSONObject.quote(result.getContents()).replace("%", "%25"));
                // Example: scanned text ab"50% becomes javascript:scannerCallback("ab\"50%25"),
                // and the page receives ab"50%.
                webView.loadUrl(js);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is always handed to the page's back_history(), so the default back handling never
        // runs from this method.
        webView.loadUrl("javascript:back_history()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Firebase is initialised right after the base setup, before any token request can run.
        super.onCreate(savedInstanceState);

        FirebaseApp.initializeApp(this);
        setContentView(R.layout.main);

        // permitAll lets the blocking server calls below run on the main thread. The policy must
        // be set before loadSavedToken and fetchServerVersion.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setThreadPolicy(policy);
        StrictMode.setVmPolicy(builder.build());

        final ImageView splash = findViewById(R.id.splash);

        webView = findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.clearSslPreferences();
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        enableUniversalFileAccess(webView);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // SslErrorClient provides both the URL routing of UrlLoadingClient and the SSL error
        // dialog.
        webView.setWebViewClient(new SslErrorClient(this));
        // Registered for connectivity change broadcasts and given this activity.
        registerReceiver(new NetworkChangeReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // No internet check
        ConnectivityManager connMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connMan.getActiveNetworkInfo();

        // Server work, the JavaScript bridge and the portal load all happen only when a network is
        // present at start. Offline, the splash stays and the alert asks for a restart.
        if (ni != null && ni.isAvailable()) {
            // On an unreachable server this call alone can hold the main thread for about 20 s:
            // two requests, each with a 5000 ms connect limit and a 5000 ms read limit.
            loadSavedToken();

            // check version and clear the WebView caches when it changed
            String storedVersion = getStoredVersion();
            String serverVersion = fetchServerVersion();

            try {
                // A null or non-numeric version on either side throws here and is caught, leaving
                // caches and version.txt unchanged. Versions are compared as numbers, so "07"
                // equals "7".
                if (Integer.parseInt(serverVersion) != Integer.parseInt(storedVersion)) {
                    saveVersion(serverVersion);
                    webView.clearCache(true);
                    webView.clearHistory();
                    webView.clearSslPreferences();
                    webView.clearDisappearingChildren();
                    webView.clearFocus();
                    webView.clearFormData();
                    webView.clearMatches();
                }
            } catch (Exception asNumber) {
            }

            jsBridge = new JSinterface(this);
            // Exposed to page scripts as jsInterface. It is added before the delayed loadUrl
            // because an interface added to a WebView only appears after the next page load.
            webView.addJavascriptInterface(jsBridge, "jsInterface");

            // load after splash
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.clearSslPreferences();
                        // The portal loads 3000 ms after onCreate, and then the splash is swapped
                        // for the WebView. new Handler() binds to the main looper because onCreate
                        // runs there.
                        webView.loadUrl(getBaseUrl());
                        splash.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }, 3000);
        } else {
            // Same language-dependent text as in UrlLoadingClient.
            AlertDialog alert = new AlertDialog.Builder(Jucontrol.this).create();
            try {
                String lang = Locale.getDefault().getDisplayLanguage().toLowerCase();
                switch (lang) {
                    case "deutsch":
                        alert.setTitle("Meldung");
                        alert.setMessage("Bitte überprüfen Sie Ihre Internetverbindung und starten Sie die App neu.");
                        break;
                    case "english":
                        alert.setTitle("Message");
                        alert.setMessage("Kindly check your internet connection and restart the app.");
                        break;
                    case "français":
                        alert.setTitle("Message");
                        alert.setMessage("Veuillez vérifier votre connexion Internet et redémarrez l’application.");
                        break;
                    case "nederlands":
                        alert.setTitle("Bericht");
                        alert.setMessage("Gelieve uw internetverbinding te controleren en de app opnieuw te starten.");
                        break;
                    default:
                        alert.setTitle("Message");
                        alert.setMessage("Kindly check your internet connection and restart the app.");
                        break;
                }
            }
            catch (Exception el) {
                alert.setTitle("Message");
                alert.setMessage("Kindly check your internet connection and restart the app.");
            }

            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }

        // enable download permission.
        // "onRequestPermissionsResult" does the rest.
        initDownloadDirectory(); // initiate permission request line by line
        // Fires after 8000 ms, whether or not the storage and camera dialogs have been answered.
        new Handler(Looper.getMainLooper()).postDelayed(this::onStartupTimeout, 8000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.actionSettings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                // from Android 11 on, the app may write its own files to Downloads without this permission
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setDownloadDirectory();
                }
                // The camera request follows whether storage was granted or not.
                requestCameraPermission(); // request next permission
                break;
            case 1:
                // an interrupted request gives empty arrays: that is no refusal
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Kamera zugriff verweigert", Toast.LENGTH_SHORT).show();
                    // super.onBackPressed skips the page-history override above and runs the
                    // default back handling, which finishes this activity.
                    super.onBackPressed();
                }
                break;
            case 2:
                Log.e("mainActivity", "onRequestPermissionsResult...");
                int token = 0;
                Log.e("mainActivity", String.valueOf(token));
                SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored whatever the answer, so the notification request is not made again after
                // the first reply. apply() saves in the background.
                editor.putBoolean("request-permission", false);
                editor.apply();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Static entry points for ExitDialogListener. They reach the private wrappers below, which
     * call AppCompatActivity's own onDestroy and finish directly.
     */
    static void destroyActivity(Jucontrol jucontrol) {
        jucontrol.superOnDestroy();
    }

    static void finishActivity(Jucontrol jucontrol) {
        jucontrol.superFinish();
    }

    private void superOnDestroy() {
        super.onDestroy();
    }

    private void superFinish() {
        super.finish();
    }
}
