package app;

import com.lorlevel.jucontrol.R;

/** Menus that Jucontrol inflates, as aapt numbers them in R. */
public final class Menus {
    public static final int main = R.menu.main;
}
