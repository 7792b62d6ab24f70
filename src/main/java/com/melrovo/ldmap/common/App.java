/*
 * Application subclass that sets up process-wide state in onCreate. It turns on SDK logging and
 * runs a first SDK init, then starts the SDK on a background thread only when the stored isAgree
 * flag is true and this is the main process. After that it fills the shared AppConfig.pages map
 * with a web page fragment for each key from 2 to 8, enables Settings and registers an activity
 * lifecycle listener.
 */
package com.melrovo.ldmap.common;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;

import com.melrovo.common.GlobarVar;

import app.config.AppConfig;

import app.browser.WebPageFragment;

import java.util.HashMap;

import app.receivers.InviteLinkListener;

import sdk.SdkInit;

import settings.Settings;

import app.files.PreferenceStore;

public class App extends GlobarVar {
    //初始化SDK
    private void initSdk() {
        UMConfigure.setLogEnabled(true);
        SdkInit.init(this);
        // 未同意隐私政策时不继续初始化
        boolean first_show = PreferenceStore.getBoolean(this, "isAgree");

        if(!first_show){
            return;
        }
        // Other processes of the app return here without starting the SDK.
        if(UMUtils.isMainProgress(this) ){ // 是否为主进程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SdkInit.start(getApplicationContext());
                }
            }).start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdk();

        // A new map replaces any earlier one, so the fragments are made afresh each time onCreate
        // runs.
        AppConfig.pages = new HashMap<>();
        AppConfig.pages.put(2, WebPageFragment.newInstance(2));
        AppConfig.pages.put(3, WebPageFragment.newInstance(3));
        AppConfig.pages.put(4, WebPageFragment.newInstance(4));
        AppConfig.pages.put(5, WebPageFragment.newInstance(5));
        AppConfig.pages.put(7, WebPageFragment.newInstance(7));
        AppConfig.pages.put(6, WebPageFragment.newInstance(6));
        AppConfig.pages.put(8, WebPageFragment.newInstance(8));

        Settings.enable(true);

        registerActivityLifecycleCallbacks(new InviteLinkListener());

    }

}
