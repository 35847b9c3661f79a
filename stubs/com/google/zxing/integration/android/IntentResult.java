package com.google.zxing.integration.android;

/** Stand-in for the scan-intent integrator's result: getContents() is the scanned text, null when cancelled. */
public final class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
