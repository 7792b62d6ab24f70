package app.base.util;

import android.app.Activity;

import com.melrovo.update.AppUpdateTool;
import com.melrovo.update.ResUpdateTool;

/**
 * The launch-time checks of the map and sub-page screens: a newer app, then newer page resources.
 */
public class AppChecker {
    public void check(Activity activity, boolean manual) {
        new AppUpdateTool(activity).initAppUpdate();
        new ResUpdateTool(activity).initResUpdate();
    }
}
