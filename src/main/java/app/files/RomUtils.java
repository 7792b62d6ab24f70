/*
 * Classifies the device's system build from Build.MANUFACTURER and Build.DISPLAY, comparing both
 * without regard to case.
 */
package app.files;

import android.os.Build;

public class RomUtils {
    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 1 for MIUI, 2 for Flyme, 3 for any other system.
     */
    public static int getRomType() {
        if (isMiui()) {
            return 1;
        }
        // A device also counts as type 2 when only its display build string contains the name,
        // whoever made it.
        if ("meizu".equalsIgnoreCase(Build.MANUFACTURER) || Build.DISPLAY.toLowerCase().contains("flyme")) {
            return 2;
        }
        return 3;
    }
}
