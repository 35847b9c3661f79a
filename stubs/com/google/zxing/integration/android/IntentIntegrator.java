package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the scan-intent integrator (its library is an AAR): initiateScan() starts the
 * capture activity for a result, parseActivityResult(...) reads the scanned text back from it.
 */
public class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0000c0de;

    private final Activity activity;
    private String prompt;
    private boolean beepEnabled = true;
    private Class<?> captureActivity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public IntentIntegrator setPrompt(String prompt) {
        this.prompt = prompt;
        return this;
    }

    public IntentIntegrator setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
        return this;
    }

    public IntentIntegrator setCaptureActivity(Class<?> captureActivity) {
        this.captureActivity = captureActivity;
        return this;
    }

    public void initiateScan() {
        Intent intent = new Intent(activity, captureActivity);
        intent.putExtra("PROMPT_MESSAGE", prompt);
        intent.putExtra("BEEP_ENABLED", beepEnabled);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Null for another request code; else the result, whose text is null when the scan was cancelled. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return new IntentResult(null);
        }
        return new IntentResult(data.getStringExtra("SCAN_RESULT"));
    }
}
