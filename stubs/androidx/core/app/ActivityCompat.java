package androidx.core.app;

import android.app.Activity;

/** Stand-in for androidx.core's ActivityCompat (its jar is an AAR): asks the activity for the permissions. */
public final class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
