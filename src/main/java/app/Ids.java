package app;

import com.lorlevel.jucontrol.R;

/** View and menu item ids that Jucontrol looks up, as aapt numbers them in R. */
public final class Ids {
    public static final int splash = R.id.splash;
    public static final int webView = R.id.webView;
    public static final int actionSettings = R.id.actionSettings;
}
