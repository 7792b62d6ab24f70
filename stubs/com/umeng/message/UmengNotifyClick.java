/*
 * Stand-in for the push SDK's UmengNotifyClick, which push 6.0.1 lacks: the screen a tapped
 * vendor notification opens hands the launch intent to it, and it hands the message that the
 * intent's "body" extra holds (the push message's JSON) to onMessage.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public abstract class UmengNotifyClick {
    public void onCreate(Activity activity, Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        if (body == null) {
            return;
        }
        try {
            onMessage(new UMessage(new JSONObject(body)));
        } catch (Exception e) {
            Log.e("UmengNotifyClick", "" + e.getMessage());
        }
    }

    public abstract void onMessage(UMessage message);
}
