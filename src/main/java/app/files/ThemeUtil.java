/*
 * Styles the system status bar: it switches the icons dark or light, sets the bar's color and
 * reports its height. setStatusBarDarkMode is the entry point and picks one of three dark-mode
 * paths from RomUtils.getRomType. The vendor paths use reflection and report success as a boolean,
 * which the dispatcher ignores.
 */
package app.files;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ThemeUtil {
    /**
     * Reads the dark-mode flag value from MIUI's own LayoutParams class and passes it to
     * setExtraFlags as both value and mask to set it, or with value 0 to clear it. Any reflection
     * failure returns false before the visibility flags are touched, and a null window also
     * returns false.
     */
    public static boolean setMiuiDarkMode(Activity activity, boolean darkmode) {
        Window window = activity.getWindow();
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    method.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    method.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // When RomUtils.isMiui() is true, the standard light-status-bar visibility is
                // applied as well; failures here are ignored and the method still returns true.
                if (RomUtils.isMiui()) {
                    if (darkmode) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    public static int getStatusBarHeight(Context context) {
        // Starts from 25 dp converted to pixels and replaces it with the system dimension when
        // getIdentifier finds one; getIdentifier returns 0 when the name is unknown.
        int statusBarHeight = StringUtil.dpToPx(context, 25.0F);
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        Log.i("StatusBarUtils", "StatusBarHeight:" + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * Sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons or leaves it out for light ones; both
     * forms keep the content laid out under the status bar.
     */
    private static void setDefaultDarkMode(Activity activity, boolean darkmode) {
        if (darkmode)
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private static boolean setMeizuDarkMode(Activity activity, boolean darkmode) {
        try {
            if (activity != null) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static field, hence the null target. Example: flags 0b0100 with bit
                // 0b0001 become 0b0101 when dark and stay 0b0100 when cleared.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed attributes take effect only once they are written back to the
                // window.
                activity.getWindow().setAttributes(lp);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static void setStatusBarDarkMode(Activity activity, boolean darkmode) {
        int romType = RomUtils.getRomType();
        // Any other ROM type leaves the status bar unchanged.
        switch (romType) {
            case 1:
                setMiuiDarkMode(activity, darkmode);
                break;
            case 2:
                setMeizuDarkMode(activity, darkmode);
                break;
            case 3:
                setDefaultDarkMode(activity, darkmode);
                break;
        }
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        // The translucent status flag must be cleared and system bar backgrounds enabled for
        // setStatusBarColor to take effect. statusColor is a color resource id, resolved here, not
        // a color value.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(statusColor));
    }
}
