/*
 * Adds SSL error handling to the activity's URL-routing client. On a certificate error it shows a
 * cancelable dialog whose single button closes the app through ExitDialogListener.
 */
package com.lorlevel.jucontrol;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

class SslErrorClient extends Jucontrol.UrlLoadingClient {
    final Jucontrol owner;

    SslErrorClient(Jucontrol jucontrol) {
        // Qualified superclass constructor call: it binds the inner UrlLoadingClient to this
        // activity instance, giving it access to webView and currentUrl.
        jucontrol.super();
        owner = jucontrol;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setMessage("SSL Fehler");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "EXIT APP",
                new ExitDialogListener(this));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
