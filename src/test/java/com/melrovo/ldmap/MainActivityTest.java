package com.melrovo.ldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import com.melrovo.ldmap.umeng.MfrMessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.browser.BrowserFragment;
import app.browser.StartFragment;
import app.browser.WebPageFragment;
import app.config.AppConfig;
import app.files.AppIdUtil;
import app.files.PreferenceStore;
import jsbridge.JsBridge;
import stubserver.StubServer;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    /** The main screen after the start-up checks, consent given; skipIndex goes straight home. */
    private static MainActivity started(boolean skipIndex) {
        PreferenceStore.putBoolean2(RuntimeEnvironment.getApplication(), "isAgree", true);
        PreferenceStore.putBoolean2(RuntimeEnvironment.getApplication(), "isSkipIndex", skipIndex);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.await(() -> shown(main) instanceof WebPageFragment || shown(main) instanceof StartFragment);
        return main;
    }

    private static WebView pageView(MainActivity main) {
        return shown(main).getView().findViewById(
                shown(main) instanceof BrowserFragment ? R.id.ui_webview : R.id.main_webview);
    }

    private static String loaded(MainActivity main) {
        return shadowOf(pageView(main)).getLastLoadedUrl();
    }

    @Test
    public void linksSwitchPagesOutsideLinksOpenTheBrowserAndBackReturns() {
        MainActivity main = started(true);
        assertEquals(AppConfig.pages.get(2), shown(main));
        String map = AppConfig.baseUrl + "map.html?id=3";
        shadowOf(pageView(main)).getWebViewClient().shouldOverrideUrlLoading(pageView(main), map);
        Support.await(() -> shown(main) == AppConfig.pages.get(4));
        assertEquals(map, loaded(main));

        shadowOf(pageView(main)).getWebViewClient().shouldOverrideUrlLoading(pageView(main), "https://other.example/a.html");
        Support.await(() -> shown(main) instanceof BrowserFragment);
        assertEquals("https://other.example/a.html", loaded(main));
        main.onBackPressed();
        Support.await(() -> shown(main) == AppConfig.pages.get(4));
    }

    @Test
    public void backTwiceOnTheHomePageExits() {
        MainActivity home = started(true);
        assertFalse(Support.exits(home::onBackPressed));
        assertTrue(Support.exits(home::onBackPressed));
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialogAtStart() throws Exception {
        server = Support.serve("mobile/app_version/app_version.json", "{\"versionCode\": 2, \"releaseNoteCN\": \"新版\"}");
        PreferenceStore.putBoolean2(RuntimeEnvironment.getApplication(), "isAgree", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("新版", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void fingerprintSignInSendsTheAppIdToThePage() {
        MainActivity main = started(true);
        ((JsBridge) shadowOf(pageView(main)).getJavascriptInterface("Ldmap_app")).LoginByFinger();
        Support.await(() -> main.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment") != null);
        Fragment prompt = main.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment");
        Object model = ReflectionHelpers.getField(prompt, "mViewModel");
        ReflectionHelpers.callInstanceMethod(model, "setAuthenticationResult", ClassParameter.from(BiometricPrompt.AuthenticationResult.class,
                ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                        ClassParameter.from(BiometricPrompt.CryptoObject.class, null), ClassParameter.from(int.class, 2))));
        Support.await(() -> ("javascript:finger_login('" + AppIdUtil.getAppId(main) + "')").equals(loaded(main)));
    }

    @Test
    public void qqSignInReachesThePage() {
        MainActivity main = started(true);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(main.getPackageManager()).installPackage(qq);
        ((JsBridge) shadowOf(pageView(main)).getJavascriptInterface("Ldmap_app")).LoginByQQ();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("response", "{\"access_token\": \"q1\"}"));
        assertEquals("javascript:qq_login('q1')", loaded(main));
    }

    @Test
    public void grantedCallPermissionDialsTheKeptNumber() {
        MainActivity main = started(true);
        shadowOf(pageView(main)).getWebViewClient().shouldOverrideUrlLoading(pageView(main), "tel:10086");
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void pushClickShowsThePayloadAndOpensTheApp() {
        String payload = "{\"msg_id\": \"m1\", \"display_type\": \"notification\", \"body\": {\"title\": \"hi\", \"text\": \"news\"}}";
        MfrMessageActivity click = Robolectric.buildActivity(MfrMessageActivity.class,
                new Intent().putExtra("body", payload)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) click.findViewById(R.id.tv)).getText().toString().contains("\"m1\""));
        assertEquals(MainActivity.class.getName(), shadowOf(click).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartAsksConsentThenChecksAndShowsStartAndHomePages() throws Exception {
        server = Support.serve("mobile/app_version/app_version.json", "{\"versionCode\": 1}",
                "android/mobile/app_version/res_version.json", "{\"resVerCode\": 2}",
                "android/mobile/app_version/landscape.json", "[\"map.html\"]");
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent consent = shadowOf(first).getNextStartedActivity();
        assertEquals(PermissionApplyActivity.class.getName(), consent.getComponent().getClassName());
        assertTrue(first.isFinishing());

        PermissionApplyActivity apply = Robolectric.buildActivity(PermissionApplyActivity.class, consent).setup().get();
        apply.findViewById(R.id.btn_permission_agree).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(apply).getNextStartedActivity()).setup().get();
        Support.await(() -> shown(main) instanceof StartFragment);
        assertEquals("map.html", AppConfig.landscapeResources[0]);

        shown(main).getView().findViewById(R.id.btn_main_start_home).performClick();
        Support.await(() -> shown(main) == AppConfig.pages.get(2));
        WebView page = shown(main).getView().findViewById(R.id.main_webview);
        assertEquals(AppConfig.baseUrl + "index.html", shadowOf(page).getLastLoadedUrl());
    }
}
