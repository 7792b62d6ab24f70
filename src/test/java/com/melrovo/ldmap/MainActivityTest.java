/*
 * End-to-end Robolectric tests of the main screen. They cover consent and start-up checks,
 * fragment switching by link, the back key, update and resource handling at start, sign-in
 * answers, permission results, chooser results and push clicks. MainActivity shows one fragment at
 * a time in frag_content, and AppConfig.pages holds the page fragments by index, so the tests
 * compare the shown fragment with an entry there by identity. started() writes the consent and
 * skip-index preferences before the activity is built, because setup reads them. A stub server is
 * kept in a field so that the @After method stops it however the test ends.
 */
package com.melrovo.ldmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import com.melrovo.ldmap.umeng.MfrMessageActivity;
import com.melrovo.ldmap.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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

    /**
     * Returns the fragment now in frag_content, or null before one has been added.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    /** The main screen after the start-up checks, consent given; skipIndex goes straight home. */
    private static MainActivity started(boolean skipIndex) {
        // Consent is stored first. Without it the activity starts PermissionApplyActivity and
        // finishes, as the last test shows.
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isSkipIndex", skipIndex);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Either fragment means the start-up checks are over and a page is up. With skipIndex true
        // the page is home, at AppConfig.pages index 2.
        Support.await(() -> shown(main) instanceof WebPageFragment || shown(main) instanceof StartFragment);
        return main;
    }

    /**
     * A BrowserFragment keeps its WebView under ui_webview and the other page fragments under
     * main_webview, so the id is chosen by fragment type.
     */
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
        // A map.html link on the site's base URL switches to page index 4 and loads the full URL
        // there, query included. A link to another host opens a BrowserFragment, and back from it
        // returns to index 4 rather than home.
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
        // The first back press on the home page is expected not to exit, and the second is
        // expected to.
        assertFalse(Support.exits(home::onBackPressed));
        assertTrue(Support.exits(home::onBackPressed));
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialogAtStart() throws Exception {
        // isSkipIndex is left unset here. A served versionCode of 2 alone is enough to show the
        // dialog, with releaseNoteCN as its message.
        server = Support.serve("mobile/app_version/app_version.json", "{\"versionCode\": 2, \"releaseNoteCN\": \"新版\"}");
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("新版", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void fingerprintSignInSendsTheAppIdToThePage() {
        MainActivity main = started(true);
        ((JsBridge) shadowOf(pageView(main)).getJavascriptInterface("Ldmap_app")).LoginByFinger();
        // BiometricPrompt runs inside androidx's BiometricFragment. The test reaches its private
        // view model by reflection and sets a success result built from a null CryptoObject and
        // the int 2. The page then loads finger_login with the app id from AppIdUtil.
        Support.await(() -> main.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment") != null);
        Fragment prompt = main.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment");
        Object model = ReflectionHelpers.getField(prompt, "mViewModel");
        ReflectionHelpers.callInstanceMethod(model, "setAuthenticationResult", ClassParameter.from(BiometricPrompt.AuthenticationResult.class,
                ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                        ClassParameter.from(BiometricPrompt.CryptoObject.class, null), ClassParameter.from(int.class, 2))));
        Support.await(() -> ("javascript:finger_login('" + AppIdUtil.getAppId(main) + "')").equals(loaded(main)));
    }

    @Test
    public void signInAnswersReachThePageOfTheScreenThatAsked() {
        MainActivity main = started(true);
        // The WeChat answer is built by hand and passed to WXEntryActivity.onResp. Its code w1
        // must show up on the main page as wx_login('w1').
        SendAuth.Resp wx = new SendAuth.Resp();
        wx.code = "w1";
        wx.state = "微信登录";
        new WXEntryActivity().onResp(wx);
        Support.await(() -> "javascript:wx_login('w1')".equals(loaded(main)));

        // QQ login is started for a result. Feeding the result back with the token as JSON under
        // the response extra makes the same screen's page load qq_login with that token.
        Support.installQq(main);
        ((JsBridge) shadowOf(pageView(main)).getJavascriptInterface("Ldmap_app")).LoginByQQ();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("response", "{\"access_token\": \"q1\"}"));
        Support.await(() -> "javascript:qq_login('q1')".equals(loaded(main)));

        // A second login from a SubWebViewActivity must reach that screen's page with q2, while
        // the main page still shows q1. So each answer goes only to the screen that asked for it.
        SubWebViewActivity sub = SubWebViewActivityTest.open();
        WebView subPage = (WebView) ((X5WebView) sub.findViewById(R.id.subwebView)).getView();
        ((JsBridge) shadowOf(subPage).getJavascriptInterface("Ldmap_app")).LoginByQQ();
        login = shadowOf(sub).getNextStartedActivityForResult().intent;
        shadowOf(sub).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("response", "{\"access_token\": \"q2\"}"));
        Support.await(() -> "javascript:qq_login('q2')".equals(SubWebViewActivityTest.loaded(sub)));
        assertEquals("javascript:qq_login('q1')", loaded(main));
    }

    @Test
    public void newerSiteResourcesClearThePageCachesOnce() throws Exception {
        // The stored version is 2 and the served version is 4. The page's WebView cache is cleared
        // during start and isClearCache is false afterwards, so the flag does not carry over to a
        // later start.
        server = Support.serve("android/mobile/app_version/res_version.json", "{\"resVerCode\": 4}");
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "resversion", "{\"resVerCode\": 2}");
        MainActivity main = started(true);
        assertTrue(shadowOf(pageView(main)).wasClearCacheCalled());
        assertFalse(PreferenceStore.getBoolean(main, "isClearCache"));
    }

    @Test
    public void grantedUpdateStorageStartsTheDownloadAndTheStartGoesOn() throws Exception {
        String apk = Support.HOST + "/files/ldmap.apk";
        server = Support.serve("mobile/app_version/app_version.json", "{\"versionCode\": 2, \"URL\": \"" + apk + "\", \"apkName\": \"ldmap\"}");
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), "isSkipIndex", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Support.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper before reading the permission request made after the update
        // dialog's button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        String[] storage = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        main.onRequestPermissionsResult(1, new String[0], new int[0]); // the request was cancelled
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // Only the result with both permissions granted under request code 1 enqueues the stub's
        // APK URL. The start then goes on to home at index 2, because isSkipIndex is true.
        main.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Uri.parse(apk), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        Support.await(() -> shown(main) == AppConfig.pages.get(2));
    }

    @Test
    public void aLinkToThePageShownLoadsAtOnce() {
        MainActivity main = started(true);
        for (String code : new String[]{"Q1", "Q2"}) {
            String invite = AppConfig.baseUrl + "m_inv.html?code=" + code;
            // Sends what 301 carrying an invite URL, twice with different codes. Each time page 7
            // must be shown with exactly that URL loaded, so a second link to the page already
            // shown is loaded at once.
            AppConfig.handler.sendMessage(Message.obtain(null, 301, invite));
            Support.await(() -> shown(main) == AppConfig.pages.get(7) && invite.equals(loaded(main)));
        }
    }

    @Test
    public void onlyTheChoosersResultsReachThePagesChooser() {
        MainActivity main = started(true);
        main.onActivityResult(4, Activity.RESULT_CANCELED, null); // back from the GPS settings
        // The one-slot array lets the lambda keep the Uri array handed to the chooser callback.
        // Result code 104 with RESULT_OK delivers the picked URI, and the earlier code-4 result
        // with a null Intent must not reach it.
        Uri[][] got = {null};
        Uri picked = Uri.parse("content://docs/plan.pdf");
        shadowOf(pageView(main)).getWebChromeClient().onShowFileChooser(pageView(main), uris -> got[0] = uris, Support.accepting("application/pdf"));
        main.onActivityResult(104, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);
    }

    @Test
    public void grantedCallPermissionDialsTheKeptNumber() {
        MainActivity main = started(true);
        // The tel: link must leave the number pending. Granting CALL_PHONE under request code 3
        // then starts ACTION_DIAL with that same number.
        shadowOf(pageView(main)).getWebViewClient().shouldOverrideUrlLoading(pageView(main), "tel:10086");
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void pushClickShowsThePayloadAndOpensTheApp() {
        // The push payload arrives as JSON in the body extra. The screen shows it in R.id.tv,
        // checked here through the msg_id, and then starts MainActivity.
        String payload = "{\"msg_id\": \"m1\", \"display_type\": \"notification\", \"body\": {\"title\": \"hi\", \"text\": \"news\"}}";
        MfrMessageActivity click = Robolectric.buildActivity(MfrMessageActivity.class,
                new Intent().putExtra("body", payload)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) click.findViewById(R.id.tv)).getText().toString().contains("\"m1\""));
        assertEquals(MainActivity.class.getName(), shadowOf(click).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartAsksConsentThenChecksAndShowsStartAndHomePages() throws Exception {
        // versionCode 1 means no update dialog blocks the start, while the resource version and
        // the landscape list are served so that those checks run against real replies.
        server = Support.serve("mobile/app_version/app_version.json", "{\"versionCode\": 1}",
                "android/mobile/app_version/res_version.json", "{\"resVerCode\": 2}",
                "android/mobile/app_version/landscape.json", "[\"map.html\"]");
        // With no consent stored, MainActivity starts PermissionApplyActivity and finishes itself.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent consent = shadowOf(first).getNextStartedActivity();
        assertEquals(PermissionApplyActivity.class.getName(), consent.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The agree button starts MainActivity again, and that intent builds the next instance.
        // Because isSkipIndex is unset, that instance shows StartFragment, and by then the
        // landscape list has been stored.
        PermissionApplyActivity apply = Robolectric.buildActivity(PermissionApplyActivity.class, consent).setup().get();
        apply.findViewById(R.id.btn_permission_agree).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(apply).getNextStartedActivity()).setup().get();
        Support.await(() -> shown(main) instanceof StartFragment);
        assertEquals("map.html", AppConfig.landscapeResources[0]);

        // The start page's home button switches to page index 2, which loads index.html on the
        // base URL.
        shown(main).getView().findViewById(R.id.btn_main_start_home).performClick();
        Support.await(() -> shown(main) == AppConfig.pages.get(2));
        WebView page = shown(main).getView().findViewById(R.id.main_webview);
        assertEquals(AppConfig.baseUrl + "index.html", shadowOf(page).getLastLoadedUrl());
    }
}
