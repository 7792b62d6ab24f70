package com.melrovo.ldmap;

/**
 * Drawable resource ids for logos, button backgrounds, the load error image, share icons and
 * webview toolbar icons. The values come from the packaged resource table.
 */
public final class R$drawable {
    public static final int app_logo = 2131230806;
    public static final int btn_bg_brown = 2131230809;
    public static final int btn_bg_red = 2131230810;
    public static final int btn_loaderr_bg = 2131230815;
    public static final int dialog_permission_bg = 2131230825;
    public static final int dialog_policy_bg = 2131230826;
    public static final int ic_launcher_background = 2131230832;
    public static final int ic_launcher_foreground = 2131230833;
    public static final int ldmap_logo = 2131230838;
    public static final int loaderror = 2131230839;
    public static final int moments = 2131230850;
    public static final int qq = 2131230935;
    public static final int v2_bottom = 2131230939;
    public static final int v2_logo = 2131230940;
    public static final int v2_logo2 = 2131230941;
    public static final int v2_new_enter = 2131230942;
    public static final int v2_pic = 2131230943;
    public static final int webview_back = 2131230944;
    public static final int webview_close = 2131230945;
    public static final int webview_more_2 = 2131230946;
    public static final int weixin = 2131230947;

    private R$drawable() {
    }
}
