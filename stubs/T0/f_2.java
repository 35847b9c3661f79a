package T0;

import android.content.Context;

/**
 * Stand-in for the push client's app object: r(context) starts the push client for the app;
 * the messaging stand-in refuses to work before that, as the real client does.
 */
public final class f_2 {
    private static f_2 started;

    public static synchronized f_2 r(Context context) {
        if (started == null) {
            started = new f_2();
        }
        return started;
    }

    public static synchronized f_2 getInstance() {
        if (started == null) {
            throw new IllegalStateException("The push client is not started in this process");
        }
        return started;
    }
}
