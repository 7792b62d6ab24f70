package com.melrovo.ldmap;

/**
 * Resource ids for the enter and exit animations of the permission and share dialogs. The values
 * must match the packaged resource table, so they are not edited by hand.
 */
public final class R$anim {
    public static final int dialog_permission_in = 2130771996;
    public static final int dialog_permission_out = 2130771997;
    public static final int dialog_share_in = 2130771998;
    public static final int dialog_share_out = 2130771999;

    private R$anim() {
    }
}
