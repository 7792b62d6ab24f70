/*
 * Watches activity lifecycle callbacks to spot when the app returns to the foreground. It then
 * checks the clipboard for an invite link, but only if the isAgree preference is set. One second
 * later the clipboard text is read. If it contains m_inv.html, a dialog offers to open it. Opening
 * builds a URL from AppConfig.baseUrl and the link's query string and sends it as message 301 on
 * AppConfig.handler. Both buttons clear the clipboard.
 */
package app.receivers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrovo.ldmap.R;

import app.config.AppConfig;
import app.files.ClipboardUtils;
import app.files.PreferenceStore;

public class InviteLinkListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities started but not yet stopped. When A opens B, B's start comes before A's
     * stop, so the count goes 1, 2, 1. Only after every activity stops does it reach 0, and only
     * then can the next start run the check.
     */
    private int activeCount = 0;

    private void checkInviteLink(Activity activity) {
        // Handler() binds to the calling thread's Looper; for lifecycle callbacks that is the main
        // thread, so the dialog is built there after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final String text = ClipboardUtils.getText(activity);
                // Any clipboard text containing the marker qualifies, not only a full link. Null
                // means nothing could be read.
                if (text != null && text.contains("m_inv.html")) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setIcon(R.drawable.app_logo);
                        builder.setTitle("示例应用");
                        builder.setMessage("您复制了一条邀请协作链接，是否打开?");
                        // Clearing the clipboard stops the same link from being offered on the
                        // next return. Cancelling the dialog without a button leaves the clipboard
                        // as it was.
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ClipboardUtils.clear(activity);
                            }
                        });
                        builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeps the query string from the first '?' onward, if any, and
                                // appends it to the configured base URL.
                                String search = text.contains("?") ? text.substring(text.indexOf("?")) : "";
                                // Example: for the text "share m_inv.html?id=7", search is
                                // "?id=7", giving baseUrl + "m_inv.html?id=7". Text without '?'
                                // gives baseUrl + "m_inv.html".
                                String new_url = AppConfig.baseUrl + "m_inv.html" + search;
                                Log.i("new_url", new_url);
                                Message message = new Message();
                                message.what = 301;
                                message.obj = new_url;
                                AppConfig.handler.sendMessage(message);
                                ClipboardUtils.clear(activity);
                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Checked before the increment, so only a start that brings the count up from zero or
        // below triggers the clipboard check.
        if (activeCount <= 0) {
            boolean isAgree = PreferenceStore.getBoolean(activity, "isAgree");
            if(isAgree){
                Log.d("ApplicationListener", "CheckInviteLink");
                checkInviteLink(activity);
            }
        }
        activeCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Paired with the increment in onActivityStarted; this count is what marks the app as in
        // the background.
        activeCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
