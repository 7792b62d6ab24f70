package com.melrovo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The one Handler of the map and sub-page screens (GlobarVar.handler). Each message goes to the
 * screen that set itself as callback last.
 */
public class MessageHandler extends Handler {
    private static MessageHandler instance;
    private MessageCallback callback;

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private MessageHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
