package G1;

/** Stand-in for the scan-intent integrator's result: a() is the scanned text, null when cancelled. */
public final class b_2 {
    private final String contents;

    b_2(String contents) {
        this.contents = contents;
    }

    public String a() {
        return contents;
    }
}
