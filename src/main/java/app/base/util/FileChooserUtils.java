package app.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.melrovo.common.UtilClass;

public class FileChooserUtils {
    /**
     * Where the pickers save photos and videos taken with the camera.
     */
    public static String getStorageDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    public static Intent createChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return Intent.createChooser(intent, "选择文件");
    }

    /**
     * A file path for the picked document: a file URI's own path, or a copy of the content in the
     * cache folder. Null when nothing was picked or it cannot be read.
     */
    public static String getSelectedFilePath(Activity activity, Intent pickerIntent, Intent data, boolean fromCamera) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + new File(uri.getPath()).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            out.write(UtilClass.streamToByte(in));
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
