/*
 * Stand-in for the QQ open SDK (sign-in and share through the QQ app), which no registry serves.
 * It is not the SDK: it hands each request to an installed QQ app by an intent, and the app's
 * answer (its "response" extra, a JSON object) back to the request's listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE = 10103;
    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.qqlite"};
    private static final HashMap<Integer, IUiListener> pending = new HashMap<>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    private static String installedPackage(Context context) {
        for (String name : QQ_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return name;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    public boolean isQQInstalled(Context context) {
        return installedPackage(context) != null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        start(activity, REQUEST_LOGIN, new Intent("com.tencent.tauth.LOGIN").putExtra("scope", scope), listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_SHARE, new Intent("com.tencent.tauth.SHARE").putExtras(params), listener);
    }

    private void start(Activity activity, int requestCode, Intent intent, IUiListener listener) {
        String qq = installedPackage(activity);
        if (qq == null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return;
        }
        pending.put(requestCode, listener);
        activity.startActivityForResult(intent.setPackage(qq).putExtra("appid", appId), requestCode);
    }

    /**
     * Hands the QQ app's answer to the listener of the request it answers, or to the given one
     * when no request is pending; false when neither exists.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener target = pending.remove(requestCode);
        if (target == null) {
            target = listener;
        }
        if (target == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("response") == null) {
            target.onCancel();
            return true;
        }
        try {
            target.onComplete(new JSONObject(data.getStringExtra("response")));
        } catch (Exception e) {
            target.onError(new UiError(-4, "bad response", e.getMessage()));
        }
        return true;
    }
}
