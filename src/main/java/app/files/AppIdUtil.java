package app.files;

import android.content.Context;

import java.util.UUID;

public class AppIdUtil {
    /**
     * The id of this installation: made once and kept in PreferenceStore, so the page can tell
     * whether a stored sign-in belongs to this device.
     */
    public static String getAppUniqueId(Context context) {
        String id = PreferenceStore.getString(context, "AppUniqueId");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PreferenceStore.putString(context, "AppUniqueId", id);
        }
        return id;
    }

    public static String getAppId(Context context) {
        return getAppUniqueId(context);
    }
}
