package m;

import android.app.Activity;

/** Stand-in for the activity-compat helper: k asks the activity for the permissions. */
public final class a_2 {

    public static void k(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
