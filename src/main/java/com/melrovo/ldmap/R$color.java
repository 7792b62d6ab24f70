package com.melrovo.ldmap;

/**
 * Color resource ids. Each value is fixed by the packaged resource table and changes when the
 * resources are rebuilt.
 */
public final class R$color {
    public static final int black = 2131099682;
    public static final int blue_statusBar = 2131099683;
    public static final int bluegrey_statusBar = 2131099684;
    public static final int bluesoft_statusBar = 2131099685;
    public static final int ic_launcher_background = 2131099750;
    public static final int material_grey_100 = 2131099757;
    public static final int purple_200 = 2131099889;
    public static final int purple_500 = 2131099890;
    public static final int purple_700 = 2131099891;
    public static final int teal_200 = 2131099905;
    public static final int teal_700 = 2131099906;
    public static final int white = 2131099913;

    private R$color() {
    }
}
