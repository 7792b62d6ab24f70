/*
 * Serves as the single host of the app's page fragments. After the terms check it shows the
 * splash, starts the app update check and then acts on message codes sent to AppConfig.handler,
 * which it creates. show swaps fragments: web pages stay added but hidden, and other fragments are
 * removed. A history stack of web pages serves back navigation. Sign-in answers that arrive on the
 * shared MessageHandler, and activity results for the Tencent SDK and the page file pickers, are
 * passed to the fragment in current.
 */
package com.melrovo.ldmap;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentTransaction;

import com.melrovo.common.GlobarVar;
import com.melrovo.common.MessageHandler;
import com.melrovo.ldmap.QQ.QQLoginListener;
import com.melrovo.ldmap.entity.AppVersionInfo;
import com.melrovo.ldmap.entity.WXShareInfo;
import com.melrovo.ldmap.wxapi.WxShareHelper;
import com.tencent.tauth.Tencent;

import app.browser.BaseFragment;
import app.browser.BrowserFragment;
import app.browser.PageTypes;
import app.browser.StartFragment;
import app.browser.SplashFragment;
import app.browser.WebPageFragment;
import app.config.AppConfig;
import app.files.PermissionUtils;
import app.files.PreferenceStore;
import app.receivers.BiometricCallback;
import app.update.AppUpdateChecker;
import app.update.LandscapeResUpdater;
import app.update.ResVersionUpdater;
import qq.QqShareListener;

import java.util.ArrayDeque;

/**
 * The start screen: runs the start-up checks, then hosts the page fragments and handles every
 * message they send through AppConfig.handler. While in front it also answers on GlobarVar.handler.
 */
public class MainActivity extends AppCompatActivity implements MessageHandler.MessageCallback {
    /**
     * The fragment on screen. It is set by the first show call, and cases like 302 and 304 use it
     * directly.
     */
    private BaseFragment current;
    /**
     * Holds only WebPageFragment instances, so back returns to the last web page and never to a
     * splash or browser screen.
     */
    private final ArrayDeque<BaseFragment> history = new ArrayDeque<>();
    /**
     * Set by the first 1009 message, so a second close tap or a repeated message does not build
     * the start page again.
     */
    private boolean started = false;
    private ProgressDialog loading;
    /**
     * Kept from message 1011 so that the storage-permission result can start the download of this
     * same version.
     */
    private AppVersionInfo update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobarVar.MainApp = this;
        // 未同意隐私条款时先显示条款页面
        if (!PreferenceStore.getBoolean(this, "isAgree")) {
            // The activity ends here, so the handler, the splash and the update check are set up
            // only after the terms have been accepted.
            startActivity(new Intent(this, PermissionApplyActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Both fields point at one main-looper Handler; every message it receives goes to
        // onMessage and counts as handled.
        AppConfig.handler = AppConfig.messageHandler = new Handler(Looper.getMainLooper(), msg -> {
            onMessage(msg);
            return true;
        });
        // Marks the splash as showing; message 199 resets the flag.
        PreferenceStore.putBoolean(this, "SPLASH", true);
        show(SplashFragment.newInstance(), null);
        // Starts while the splash is up; the switch handles a version result in case 1011.
        new AppUpdateChecker(this).checkAppUpdate();
    }

    private void onMessage(Message msg) {
        switch (msg.what) {
            // The AppVersionInfo is saved in update before checkUpdate runs, so a later permission
            // result can download it.
            case 1011:
                update = (AppVersionInfo) msg.obj;
                new AppUpdateChecker(this).checkUpdate(this, update);
                break;
            case 100:
                // Case 100 is split by arg1: 1003 checks resource versions, 1004 checks landscape
                // resources and 1009 leaves the splash.
                if (msg.arg1 == 1003) {
                    new ResVersionUpdater(this).checkVersion();
                } else if (msg.arg1 == 1004) {
                    new LandscapeResUpdater(this).checkResources();
                } else if (msg.arg1 == 1009 && !started) {
                    started = true;
                    // The one-shot isClearCache flag clears the web cache of every page in
                    // AppConfig.pages before the first page loads, then is reset. AppConfig.pages
                    // must be filled by this point.
                    if (PreferenceStore.getBoolean(this, "isClearCache")) {
                        for (BaseFragment page : AppConfig.pages.values()) {
                            page.clearWebCache();
                        }
                        PreferenceStore.putBoolean(this, "isClearCache", false);
                    }
                    showStartPage();
                }
                break;
            case 199:
                PreferenceStore.putBoolean(this, "SPLASH", false);
                break;
            case 207:
                // 207 always opens page type 2, the type showStartPage also uses for the home
                // page, with the URL taken from obj.
                showPage(2, (String) msg.obj);
                break;
            case 800:
                // In case 800, arg1 -1 means back, 98 opens a new BrowserFragment over the current
                // page, and any other value is a page type.
                if (msg.arg1 == -1) {
                    back();
                } else if (msg.arg1 == 98) {
                    BrowserFragment browser = BrowserFragment.newInstance("MainActivity", 98);
                    // The URL is stored under target_url, the same key showPage uses, before the
                    // fragment is added.
                    browser.putCacheValue("target_url", msg.obj);
                    show(browser, current);
                } else {
                    showPage(msg.arg1, (String) msg.obj);
                }
                break;
            case 301:
                // The page type is read from the URL itself, and then that same URL is loaded in
                // that page.
                showPage(PageTypes.pageTypeFromUri(Uri.parse((String) msg.obj)), (String) msg.obj);
                break;
            case 202:
                // Only a WebPageFragment takes the refresh setting; for any other fragment the
                // message is ignored.
                if (current instanceof WebPageFragment) {
                    ((WebPageFragment) current).setRefreshEnabled((Boolean) msg.obj);
                }
                break;
            case 203:
                // One dialog is created on first use and reused for every 203/204 pair.
                if (loading == null) {
                    loading = new ProgressDialog(this);
                    loading.setMessage("正在努力加载页面");
                }
                loading.show();
                break;
            case 204:
                if (loading != null) {
                    loading.dismiss();
                }
                break;
            case 205:
                Toast.makeText(this, R.string.load_err_message, Toast.LENGTH_LONG).show();
                break;
            case 302:
                // 302, 304, 4041 and 4042 call current directly, so they need a fragment to be
                // shown, which holds once the splash is up.
                current.runJavascript((String) msg.obj);
                break;
            case 304:
                current.goBack();
                break;
            case 305:
                // Only a page type present in AppConfig.pages is cleared; any other type is
                // ignored.
                if (AppConfig.pages.containsKey(msg.arg1)) {
                    AppConfig.pages.get(msg.arg1).clearPage();
                }
                break;
            case 401:
                WXShareInfo info = (WXShareInfo) msg.obj;
                WxShareHelper wx = WxShareHelper.getInstance(this);
                wx.share(wx.createShareMessage(info.title, info.description, info.url, info.pictureResource), info.type);
                break;
            case 501:
                PreferenceStore.putString(this, "BiometricUsage", (String) msg.obj);
                // The negative button is needed because BiometricPrompt's builder rejects a prompt
                // that has neither it nor a device-credential option.
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("指纹验证").setNegativeButtonText("取消").build();
                new BiometricPrompt(this, new BiometricCallback(this)).authenticate(promptInfo);
                break;
            case 4041:
                // obj is placed inside single quotes in the JavaScript call; for example, obj abc
                // gives finger_login('abc').
                current.runJavascript("finger_login('" + msg.obj + "')");
                break;
            case 4042:
                current.runJavascript("finger_bind('" + msg.obj + "')");
                break;
        }
    }

    /**
     * The start page, with the home page as its target, unless the page asked to skip it.
     */
    private void showStartPage() {
        // Built from AppConfig.baseUrl, so the home page follows the configured host.
        String home = AppConfig.baseUrl + "index.html";
        // With isSkipIndex set, the home page opens directly as page type 2; otherwise
        // StartFragment gets it as its target.
        if (PreferenceStore.getBoolean(this, "isSkipIndex")) {
            showPage(2, home);
        } else {
            StartFragment start = StartFragment.newInstance();
            start.putCacheValue("target_url", home);
            show(start, null);
        }
    }

    private void showPage(int pageType, String url) {
        BaseFragment page = AppConfig.pages.get(pageType);
        // An unknown page type falls back to type 7, which must be registered in AppConfig.pages.
        if (page == null) {
            page = AppConfig.pages.get(7);
        }
        page.putCacheValue("target_url", url);
        show(page, current);
    }

    /**
     * Shows page and remembers before, the page that back returns to.
     */
    private void show(BaseFragment page, BaseFragment before) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Web pages are only hidden, so they keep their state and can return from history; any
        // other fragment is removed.
        if (current != null && current != page) {
            if (current instanceof WebPageFragment) {
                transaction.hide(current);
            } else {
                transaction.remove(current);
            }
        }
        if (!page.isAdded()) {
            transaction.add(R.id.frag_content, page);
        } else if (page == current) {
            // Showing the fragment that is already on screen needs no transaction step, so
            // onHiddenChanged is called directly.
            page.onHiddenChanged(false); // loads the URL just queued
        } else {
            transaction.show(page);
        }
        // commitNow runs the transaction at once, so the fragment is added or shown before current
        // and history change.
        transaction.commitNow();
        // before is pushed only when it is a different web page. back passes null, so going back
        // never adds to history.
        if (before != null && before != page && before instanceof WebPageFragment) {
            history.push(before);
        }
        current = page;
    }

    private void back() {
        if (!history.isEmpty()) {
            // With an empty history, back does nothing and the shown fragment stays.
            show(history.pop(), null);
        }
    }

    /**
     * Hands a QQ sign-in code to the screen in front: type 0 signs in (501), any other binds (502).
     */
    public void sendcode(String code, int type) {
        // Goes to whichever screen last set itself as the MessageHandler callback, which may not
        // be this one. Here handleMessage turns 501 and 502 into qq_login and qq_bind.
        GlobarVar.handler.sendMessage(Message.obtain(GlobarVar.handler, type == 0 ? 501 : 502, code));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageHandler handler = MessageHandler.getInstance();
        // Set in onResume so the screen in front owns the callback; another screen that resumes
        // takes it over.
        handler.setCallback(this);
        GlobarVar.handler = handler;
    }

    /**
     * WeChat and QQ sign-in answers on GlobarVar.handler, handed to the page shown.
     */
    @Override
    public void handleMessage(Message msg) {
        // 402 and 403 become wx_login and wx_bind, 501 and 502 become qq_login and qq_bind, and
        // any other code is ignored. obj goes inside single quotes, so "x" gives wx_login('x').
        String call = msg.what == 402 ? "wx_login" : msg.what == 403 ? "wx_bind"
                : msg.what == 501 ? "qq_login" : msg.what == 502 ? "qq_bind" : null;
        if (call != null) {
            current.runJavascript(call + "('" + msg.obj + "')");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is left entirely to the fragment; super is not called, so the activity does not
        // finish itself on back.
        current.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Tencent SDK reports login and share results only when onActivityResultData is given
        // a listener for that request.
        if (requestCode == Tencent.REQUEST_LOGIN) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQLoginListener());
        } else if (requestCode == Tencent.REQUEST_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener(this));
        } else if (requestCode >= 101 && requestCode <= 104 && current instanceof WebPageFragment) {
            ((WebPageFragment) current).deliverActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If storage is granted, the version saved from 1011 is downloaded. If refused, the app
        // moves on to the resource version check through message 100 with arg1 1003.
        if (requestCode == PermissionUtils.requestCodeFirst) { // the update's storage
            if (PermissionUtils.isAllGranted(this, permissions, grantResults)) {
                new AppUpdateChecker(this).startAppDownload(this, update);
            } else {
                // Message.obtain(null, what, arg1, arg2) creates a message without a target;
                // sendMessage sets the target to this handler.
                AppConfig.messageHandler.sendMessage(Message.obtain(null, 100, 1003, 0));
            }
        }
        for (int i = 0; i < permissions.length; i++) {
            // Checked whatever the request code: any granted CALL_PHONE permission dials the
            // number saved under Permission_Call_Phone_value, which must already be a URI such as
            // tel:123.
            if (Manifest.permission.CALL_PHONE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                String tel = PreferenceStore.getString(this, "Permission_Call_Phone_value");
                // An empty stored value means no call was waiting, so nothing is opened.
                if (!tel.isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
                }
            }
        }
    }
}
