/*
 * Activity opened when a push notification is tapped. onCreate shows its layout, passes the launch
 * intent to an UmengNotifyClick handler and then starts MainActivity. When the handler delivers a
 * message, its raw content is logged and, if it is not empty, written to the tv TextView.
 */
package com.melrovo.ldmap.umeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.melrovo.ldmap.MainActivity;
import com.melrovo.ldmap.R;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

public class MfrMessageActivity extends Activity {

    private static final String TAG = "MfrMessageActivity";
    private final UmengNotifyClick notifyClick = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage message) {
            String msg = message.getRaw().toString();

            Log.d(TAG, "msg: " + msg);
            if (!TextUtils.isEmpty(msg)) {
                // The view update goes through runOnUiThread, so it runs on the main thread
                // whatever thread calls onMessage.
                MfrMessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = MfrMessageActivity.this.findViewById(R.id.tv);
                        // tv is null when the current layout has no view with that id, and the
                        // text is then dropped.
                        if (tv != null) {
                            tv.setText(msg);
                        }
                    }
                });
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        setContentView(R.layout.activity_mfr_message);
        // The layout is set before the handler runs, so findViewById in the callback can find tv.
        notifyClick.onCreate(this, getIntent());

        // 打开MainActivity
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");

    }

}
