package m;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the notification-compat helpers: e_2 is the builder and c_2 the big-text style,
 * both handing on to android.app.Notification.
 */
public final class g_2 {

    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public e_2(Context context) {
            builder = new Notification.Builder(context);
        }

        public e_2 u(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public e_2 h(int color) {
            builder.setColor(color);
            return this;
        }

        public e_2 o(Bitmap largeIcon) {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public e_2 k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public e_2 j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e_2 f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public e_2 v(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public e_2 i(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public e_2 w(c_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }

    public static class c_2 {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c_2 h(CharSequence bigText) {
            style.bigText(bigText);
            return this;
        }
    }
}
