package com.melrovo.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import app.files.BitmapLoader;

public class PackageUtils {
    /**
     * Whether url names one of the pages in urls. Pages are compared by path, so a full URL and a
     * bare path both match, e.g. "/android/mobile/index.html".
     */
    public static boolean containsUrl(String[] urls, String url) {
        if (urls == null || url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        for (String item : urls) {
            if (path != null && path.equals(Uri.parse(item).getPath())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Bitmap loadBitmap(Context context, String url) throws IOException {
        return new BitmapLoader(context).loadBitmap(url);
    }

    public static long getFileSize(File file) {
        return file.length();
    }
}
