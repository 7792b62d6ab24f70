package com.melrovo.ldmap;

/**
 * View ids used with findViewById. Some names keep their layout spelling, such as btn_negtiveBn
 * and frag_ohters_content. Renaming one here without renaming it in the layout would break the
 * lookup.
 */
public final class R$id {
    public static final int btn_back = 2131296358;
    public static final int btn_close = 2131296360;
    public static final int btn_more = 2131296362;
    public static final int btn_negtiveBn = 2131296363;
    public static final int btn_positiveBn = 2131296364;
    public static final int btn_retry = 2131296365;
    public static final int content = 2131296396;
    public static final int copy_url = 2131296401;
    public static final int frag_content = 2131296467;
    public static final int frag_ohters_content = 2131296468;
    public static final int fragment_permission_content = 2131296471;
    public static final int fragment_permission_title = 2131296472;
    public static final int fragment_title = 2131296473;
    public static final int fragment_webview = 2131296474;
    public static final int getting_started = 2131296476;
    public static final int html_title = 2131296492;
    public static final int imageView_share_moments = 2131296499;
    public static final int imageView_share_qq = 2131296500;
    public static final int imageView_share_wechat = 2131296501;
    public static final int linearLayout = 2131296526;
    public static final int open_in_browser = 2131296610;
    public static final int others_webview = 2131296611;
    public static final int refresh = 2131296654;
    public static final int share = 2131296690;
    public static final int splashscreen = 2131296708;
    public static final int swipeRefreshLayout = 2131296731;
    public static final int textView = 2131296757;
    public static final int tv = 2131296787;

    private R$id() {
    }
}
