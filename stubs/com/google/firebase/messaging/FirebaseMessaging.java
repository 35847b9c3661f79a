package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for the push client: getToken() gives this device's push token, made once at random
 * and kept. getInstance() refuses before the push client is started (FirebaseApp.initializeApp).
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return new Task<>(token, null);
    }
}
