package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for appcompat's AppCompatActivity, which Jucontrol extends (its library is an AAR): a
 * plain android.app.Activity, whose own menu, back key and permission handling Jucontrol uses.
 */
public class AppCompatActivity extends Activity {
}
