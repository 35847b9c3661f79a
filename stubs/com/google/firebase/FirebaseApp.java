package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the push client's app object: initializeApp(context) starts the push client for
 * the app; the messaging stand-in refuses to work before that, as the real client does.
 */
public final class FirebaseApp {
    private static FirebaseApp started;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (started == null) {
            started = new FirebaseApp();
        }
        return started;
    }

    public static synchronized FirebaseApp getInstance() {
        if (started == null) {
            throw new IllegalStateException("The push client is not started in this process");
        }
        return started;
    }
}
