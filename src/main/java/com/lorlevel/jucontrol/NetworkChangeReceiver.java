/*
 * Relays connectivity broadcasts to the activity: on each broadcast it asks NetworkState whether a
 * connected active network exists and passes "online" or "offline" to webviewConnectivity.
 */
package com.lorlevel.jucontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    protected Jucontrol myActivity;
    public NetworkState networkState;

    public NetworkChangeReceiver(Jucontrol c) {
        myActivity = c;
        networkState = new NetworkState(myActivity);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (networkState.checkConnection()) {
            myActivity.webviewConnectivity("online");
        } else {
            myActivity.webviewConnectivity("offline");
        }
    }
}
