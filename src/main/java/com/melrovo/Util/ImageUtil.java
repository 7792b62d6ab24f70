package com.melrovo.Util;

import android.os.Environment;

public class ImageUtil {
    /**
     * The folder of the app's temporary images ("Ldmap_" files).
     */
    public static String getDirPath() {
        return Environment.getExternalStorageDirectory() + "/melrovo/ldmap/images";
    }
}
