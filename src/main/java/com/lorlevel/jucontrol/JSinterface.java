/*
 * Takes a base64 data URL from JavaScript running in a WebView, writes the decoded bytes as a PDF
 * under the activity's download directory, and asks the system to open it in a PDF viewer. pdf
 * calls createFile first, so the file is on disk before the view intent is sent; if starting the
 * viewer throws, a toast is shown instead.
 */
package com.lorlevel.jucontrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class JSinterface {
    /** Instantiate the interface and set the context */
    public Jucontrol myActivity;
    public JSinterface(Jucontrol c) {
        myActivity = c;
    }
    /** Show a pdf */
    @JavascriptInterface
    public void pdf(String s) {
        File pdfFile = createFile(s);
        Uri uri = Uri.parse("file://" +pdfFile.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            myActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(myActivity, "saved in download directory", Toast.LENGTH_LONG).show();
        }
    }
    /** Decode a base64 data URL and store it as a timestamped pdf file */
    private File createFile(String b64) {
        File dir = new File(myActivity.downloadDir.getAbsolutePath(), "ju-control-PDFs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp keeps saves made at different moments from sharing a file
        // name.
        String ts = String.valueOf(new Date().getTime());
        File pdf = new File(dir, ts + ".pdf");
        try (FileOutputStream os = new FileOutputStream(pdf)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Only the text after the first comma is decoded, which drops a data URL
                    // header; with no comma, indexOf gives -1, so the whole string is decoded.
                    byte[] decodedString = Base64.decode(
                            b64.substring(b64.indexOf(",") + 1),
                            Base64.NO_WRAP);
                    os.write(decodedString);
            }
        } catch (IOException e) {
            // On a write error the file is still returned and may be empty or missing.
            e.printStackTrace();
        }
        return pdf;
    }
}
