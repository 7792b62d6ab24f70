package settings;

/**
 * Whether the app's settings are in force; the application turns them on at start.
 */
public class Settings {
    public static boolean enabled = false;

    public static void enable(boolean on) {
        enabled = on;
    }
}
