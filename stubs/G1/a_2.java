package G1;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the scan-intent integrator (its library is an AAR): f() starts the capture
 * activity for a result, h(...) reads the scanned text back from that result.
 */
public class a_2 {
    public static final int REQUEST_CODE = 0x0000c0de;

    private final Activity activity;
    private String prompt;
    private boolean beepEnabled = true;
    private Class<?> captureActivity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public a_2 l(String prompt) {
        this.prompt = prompt;
        return this;
    }

    public a_2 k(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
        return this;
    }

    public a_2 j(Class<?> captureActivity) {
        this.captureActivity = captureActivity;
        return this;
    }

    public void f() {
        Intent intent = new Intent(activity, captureActivity);
        intent.putExtra("PROMPT_MESSAGE", prompt);
        intent.putExtra("BEEP_ENABLED", beepEnabled);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Null for another request code; else the result, whose text is null when the scan was cancelled. */
    public static b_2 h(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return new b_2(null);
        }
        return new b_2(data.getStringExtra("SCAN_RESULT"));
    }
}
