package com.melrovo.ldmap;

/**
 * Dimension resource ids. Only fab_margin is defined.
 */
public final class R$dimen {
    public static final int fab_margin = 2131165329;

    private R$dimen() {
    }
}
