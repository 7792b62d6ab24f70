package com.melrovo.ldmap;

/**
 * Layout resource ids for the activities, dialogs and fragments. The values must match the
 * packaged resource table.
 */
public final class R$layout {
    public static final int activity_main = 2131492893;
    public static final int activity_mfr_message = 2131492894;
    public static final int activity_others = 2131492895;
    public static final int dialog_permission = 2131492912;
    public static final int dialog_policy = 2131492913;
    public static final int dialog_share = 2131492914;
    public static final int fragment_error = 2131492917;
    public static final int fragment_ldmap = 2131492918;
    public static final int fragment_others = 2131492919;
    public static final int fragment_start = 2131492920;

    private R$layout() {
    }
}
