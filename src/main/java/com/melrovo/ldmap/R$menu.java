package com.melrovo.ldmap;

/**
 * Menu resource ids.
 */
public final class R$menu {
    public static final int other_webview_menu = 2131558400;

    private R$menu() {
    }
}
