package app;

import com.lorlevel.jucontrol.R;

/** Layouts that Jucontrol inflates, as aapt numbers them in R. */
public final class Layouts {
    public static final int main = R.layout.main;
}
