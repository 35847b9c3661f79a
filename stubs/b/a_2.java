package b;

import android.app.Activity;

/**
 * Stand-in for the compat activity that Jucontrol extends (its library is an AAR): a plain
 * android.app.Activity, whose own menu, back key and permission handling Jucontrol uses.
 */
public class a_2 extends Activity {
}
