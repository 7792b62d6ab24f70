package com.melrovo.ldmap;

/**
 * String resource ids for the app name, load error text and permission descriptions.
 */
public final class R$string {
    public static final int app_name = 2131820571;
    public static final int load_err_message = 2131820606;
    public static final int load_err_tip = 2131820607;
    public static final int permission_accounts = 2131820670;
    public static final int permission_audio = 2131820671;
    public static final int permission_camera = 2131820672;
    public static final int permission_location = 2131820673;
    public static final int permission_phone = 2131820674;
    public static final int permission_storage = 2131820675;
    public static final int title_activity_mfr_message = 2131820757;

    private R$string() {
    }
}
