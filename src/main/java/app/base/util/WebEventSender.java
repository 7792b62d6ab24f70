package app.base.util;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class WebEventSender {
    /**
     * Clears the web views' caches but keeps the cookies, so the session stays; event names the
     * screen that asks, e.g. "clear_mapWebview".
     */
    public static void send(Context context, String event) {
        Log.i("WebEventSender", event);
        QbSdk.clearAllWebViewCache(context, false);
    }
}
