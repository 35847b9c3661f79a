package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for a push message as the push service hands it over: d() the data payload, e() the
 * sender, f() the notification part (null when there is none), whose a() is its body.
 */
public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> d() {
        return data;
    }

    public String e() {
        return from;
    }

    public Notification f() {
        return notification;
    }

    public static final class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String a() {
            return body;
        }
    }
}
