/*
 * Button handler used by SslErrorClient's error dialog. It cancels the dialog, runs the owning
 * activity's base onDestroy and finish, then ends the process with System.exit(0).
 */
package com.lorlevel.jucontrol;

import android.content.DialogInterface;

class ExitDialogListener
implements DialogInterface.OnClickListener {
    final SslErrorClient sslErrorClient;

    ExitDialogListener(SslErrorClient sslErrorClient) {
        this.sslErrorClient = sslErrorClient;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Jucontrol.destroyActivity(sslErrorClient.owner);
        Jucontrol.finishActivity(sslErrorClient.owner);
        System.exit(0);
    }
}
