package com.lorlevel.jucontrol;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

class SslErrorClient extends Jucontrol.UrlLoadingClient {
    final Jucontrol owner;

    SslErrorClient(Jucontrol once) {
        once.super();
        owner = once;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        String message = "SSL Fehler";
        builder.setMessage(message);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "EXIT APP",
                new ExitDialogListener(this));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
