package com.melrovo.ldmap;

/**
 * Style and theme resource ids for the dialogs and app themes.
 */
public final class R$style {
    public static final int BottomDialog = 2131886310;
    public static final int DialogAnimation = 2131886314;
    public static final int PermissionDialogAnimation = 2131886326;
    public static final int PermissionDialogStyle = 2131886327;
    public static final int PolicyDialog = 2131886350;
    public static final int Theme_Ldmap = 2131886512;
    public static final int Theme_Ldmap_AppBarOverlay = 2131886513;
    public static final int Theme_Ldmap_NoActionBar = 2131886514;
    public static final int Theme_Ldmap_PopupOverlay = 2131886515;

    private R$style() {
    }
}
