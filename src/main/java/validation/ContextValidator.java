package validation;

import android.app.Activity;
import android.content.Context;

public class ContextValidator {
    /**
     * False for a null context or an Activity that is finishing or destroyed, where an image load
     * would land on a dead view.
     */
    public static boolean isValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
