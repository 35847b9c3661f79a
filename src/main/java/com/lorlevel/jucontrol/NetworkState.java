package com.lorlevel.jucontrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

    /** Context for network state */
    public Jucontrol myActivity;

    /** Instantiate network state with activity */
    public NetworkState(Jucontrol c) {
        myActivity = c;
    }

    /** Is there internet access? */
    public boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager)myActivity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network counts as online
        // once it is connected.
        return (networkInfo != null && networkInfo.isConnected());
    }
}
