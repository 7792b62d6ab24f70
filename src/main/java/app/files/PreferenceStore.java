/*
 * Static read and write helpers over one private SharedPreferences file named by prefsName.
 * Readers return the given default when the key is missing or the read throws, for example on a
 * value stored as another type or on a null Context. Writers commit synchronously and return the
 * commit result, or false when an exception is thrown.
 */
package app.files;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * Public and mutable: assigning it at runtime points all later reads and writes at a different
     * preferences file.
     */
    public static String prefsName = "LdmapStorage";


    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            SharedPreferences settings = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
            value = settings.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as -1, so a stored -1 cannot be told apart from no value.
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        long value = defaultValue;
        try {
            SharedPreferences settings = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
            value = settings.getLong(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getString(Context context, String key) {
        // A missing key reads as the empty string; LocationUtils relies on this when it tests
        // GPSPoi with isEmpty.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        String value = defaultValue;
        try {
            SharedPreferences settings = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
            value = settings.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    //SharedPreferences 保存数据的方法
    public static boolean putBoolean(Context context, String key, boolean value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            // commit writes on the calling thread and returns whether the write succeeded, and
            // that boolean becomes this method's result.
            return editor.commit();
        } catch (Exception e) {

        }
        return false;
    }

    //SharedPreferences 保存数据的方法
    public static boolean putLong(Context context, String key, long value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            return editor.commit();
        } catch (Exception e) {

        }
        return false;
    }

    //SharedPreferences 保存数据的方法
    public static boolean putString(Context context, String key, String value) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            return editor.commit();
        } catch (Exception e) {

        }
        return false;
    }

    //SharedPreferences 删除数据的方法
    public static boolean remove(Context context, String key) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Removing a key that is not present still goes through commit.
            editor.remove(key);
            return editor.commit();
        } catch (Exception e) {

        }
        return false;
    }
}
