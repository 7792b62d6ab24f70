/*
 * Deletes everything inside the app's internal and external cache folders but keeps the two
 * folders themselves.
 */
package com.melrovo.Util;

import android.content.Context;

import java.io.File;

public class CacheUtil {
    /**
     * Empties the app's internal and external cache folders.
     */
    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are deleted first because File.delete removes a folder only when it is
            // empty. For a plain file, listFiles gives null and the recursion returns at once.
            deleteContents(file);
            file.delete();
        }
    }
}
