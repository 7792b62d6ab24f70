/*
 * Creates the push default notification channel on a background task through TaskExecutor, and
 * records the result in PushSettings so that a later call after a success does nothing.
 * scheduleDefaultChannel is the entry point, while createChannel only makes the system call and
 * reports whether it could.
 */
package notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.R;

import push.PushSettings;
import push.TaskExecutor;

public class NotificationChannelHelper {

    /**
     * Returns false without creating anything if the context or the notification manager is null,
     * and true once the create call has returned.
     */
    @TargetApi(26)
    private boolean createChannel(Context context, String channelId, String channelName, int importance) {
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }
        // If a channel with this ID already exists, Android updates its name and still keeps a
        // single channel.
        notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
        return true;
    }

    public void scheduleDefaultChannel(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag stored in PushSettings makes this run at most once per success; a
                // failed creation stores false and the next call tries again. Below API 26 there
                // are no channels.
                if (Build.VERSION.SDK_INT < 26 || PushSettings.getInstance().isDefaultChannelCreated()) {
                    return;
                }
                String string = context.getString(R.string.system_default_channel);
                // Falls back to a fixed English name when the resource string is empty.
                if (TextUtils.isEmpty(string)) {
                    string = "System Default Channel";
                }
                // Importance 3 equals NotificationManager.IMPORTANCE_DEFAULT.
                boolean created = NotificationChannelHelper.this.createChannel(context, "Heytap PUSH", string, 3);
                PushSettings.getInstance().setDefaultChannelCreated(created);
            }
        });
    }
}
