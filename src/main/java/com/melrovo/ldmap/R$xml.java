package com.melrovo.ldmap;

/**
 * XML resource ids for the file paths and network security config.
 */
public final class R$xml {
    public static final int file_paths = 2132017152;
    public static final int network_security_config = 2132017153;

    private R$xml() {
    }
}
