package app.files;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;

import dialog.RationaleDialog;

public class PermissionUtils {
    /**
     * Passed through to requestPermissions, and also used in the dialog tag.
     */
    public static int requestCodeFirst = 1;
    public static int requestCodeSecond = 2;
    public static int requestCodeThird = 3;
    public static int requestCodeFourth = 4;
    public static int requestCodeFifth = 5;

    /**
     * An empty array returns true. Checking stops at the first permission not granted.
     */
    public static final boolean hasAllPermissions(Activity activity,String[] permissions) {
        boolean result = true;
        for (String permission : permissions) {
            boolean hasPermission = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Helper method to determine if the user granted a set of permissions.
     *
     * @param ctx               The calling context.
     * @param permissions       A set of {@link android.Manifest.permission}.
     * @param permissionResults The results returned to the onRequestPermissionResult() callback.
     * @return true if all permissions were granted, false otherwise.
     */
    public static boolean isAllGranted(Context ctx, String[] permissions, int[] permissionResults) {
        // Only the results array is examined. An empty array, as delivered when a request is
        // cancelled, counts as not granted.
        boolean result = permissionResults.length > 0;
        for (int i = 0; i < permissionResults.length; i++) {
            if (permissionResults[i] != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Later matches overwrite earlier ones, so camera wins over phone, phone over location, and
     * location over storage. Returns an empty string when nothing matches.
     */
    private static String getPermissionRationale(String[] permissions) {
        String rationale = "";
        if (StringUtil.contains(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE) || StringUtil.contains(permissions, Manifest.permission.READ_EXTERNAL_STORAGE) || StringUtil.contains(permissions, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
            rationale = "该权限将用于上传图片、视频、全景、附件等文件到标注附属文件，或保存线上文件保存到手机上；用于发布帖子或评论；用于上传头像；用于在APP在线更新时下载保存APK文件。";
        }
        if (StringUtil.contains(permissions, Manifest.permission.ACCESS_FINE_LOCATION) || StringUtil.contains(permissions, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            rationale = "该权限将用于地图定位。";
        }
        if (StringUtil.contains(permissions, Manifest.permission.CALL_PHONE)) {
            rationale = "该权限将用于点击标注上电话号码属性时直接拨打电话。";
        }
        if (StringUtil.contains(permissions, Manifest.permission.CAMERA)) {
            rationale = "该权限将用于拍摄照片或视频上传到标注附属文件；用于发布评论或帖子；用于上传头像。";
        }
        return rationale;
    }

    /**
     * A null or empty array does nothing. The activity must be an AppCompatActivity for the cast
     * below.
     */
    public static final void requestPermissions(Activity activity,int requestCode, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        String rationale = getPermissionRationale(permissions);
        // The dialog is tagged "requestCode" plus the code, e.g. "requestCode3". The system
        // request is issued right after showing it, without waiting for the dialog.
        RationaleDialog.newInstance().setMessage(rationale).show(((AppCompatActivity) activity).getSupportFragmentManager(), "requestCode" + requestCode);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
