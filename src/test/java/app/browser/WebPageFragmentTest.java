/*
 * Hosts a WebPageFragment for page type 2 and checks its web view: which links it keeps and which
 * it hands to the main screen, the app's ldmapapp links for sharing and downloading, tel links
 * without permission, file inputs, and reloading on show or pull. Handler messages are recorded in
 * sent, as in the other fragment tests.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrovo.ldmap.R;
import com.melrovo.ldmap.entity.WXShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import app.config.AppConfig;
import app.files.PreferenceStore;
import stubserver.StubServer;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {
    /**
     * JUnit builds a new instance for each test, so each test records into a fresh list.
     */
    private final List<Message> sent = Support.list();
    private AppCompatActivity activity;
    private WebView web;
    private WebViewClient client;

    @Before
    public void showHomePage() {
        AppConfig.handler = Support.recorder(sent);
        WebPageFragment page = WebPageFragment.newInstance(2);
        activity = Support.host(page);
        web = page.getView().findViewById(R.id.main_webview);
        // The client is taken once, and each test calls its shouldOverrideUrlLoading directly.
        client = shadowOf(web).getWebViewClient();
    }

    @Test
    public void linksOfOtherPagesAndSitesGoToTheMainScreen() {
        String map = AppConfig.baseUrl + "map.html?id=1";
        // True means the fragment handles the URL itself instead of letting the web view load it.
        assertTrue(client.shouldOverrideUrlLoading(web, map));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/a.html"));
        // A different view of the home page stays in this web view.
        assertFalse(client.shouldOverrideUrlLoading(web, AppConfig.baseUrl + "index.html?tab=2"));
        shadowOf(Looper.getMainLooper()).idle();
        // The map link goes to the main screen as type 4, MAP, with the full URL; the outside link
        // is the second message, with arg1 98.
        assertEquals(4, Support.find(sent, 800).arg1);
        assertEquals(map, Support.find(sent, 800).obj);
        assertEquals(98, sent.get(1).arg1);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/bbs/a.html")); // not the site's forum
        shadowOf(Looper.getMainLooper()).idle();
        // A /bbs/ path on another host is treated the same as any outside link.
        assertEquals(98, sent.get(2).arg1);
    }

    @Test
    public void appLinksShareAndDownload() throws Exception {
        // An empty JSON payload is enough to reach the install check.
        client.shouldOverrideUrlLoading(web, "ldmapapp://weixinshare?{}");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        PackageInfo weChat = new PackageInfo(); // signed as the WeChat SDK expects
        weChat.packageName = "com.tencent.mm";
        // The signature value is read from the SDK class by reflection.
        weChat.signatures = new Signature[]{new Signature(ReflectionHelpers.<String>getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        client.shouldOverrideUrlLoading(web, "ldmapapp://weixinshare?{\"title\": \"Plan\", \"type\": 1}");
        // The 401 message arrives asynchronously, so the test waits for it.
        Support.await(() -> Support.find(sent, 401) != null);
        assertEquals("Plan", ((WXShareInfo) Support.find(sent, 401).obj).title);
        sent.clear(); // a thumbnail that fails to load: the share still goes
        // Port 99999 is above the highest port number, so fetching the thumbnail cannot succeed.
        client.shouldOverrideUrlLoading(web, "ldmapapp://weixinshare?{\"title\": \"Bad\", \"img_url\": \"http://127.0.0.1:99999/a.png\"}");
        Support.await(() -> Support.find(sent, 401) != null);
        // The failure toast is shown, and the 401 message found above shows the share was still
        // sent.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取缩略图:"));

        StubServer server = Support.serve("files/a.txt", "plan");
        try {
            client.shouldOverrideUrlLoading(web, "ldmapapp://downloadfile?url="
                    + URLEncoder.encode(Support.HOST + "/files/a.txt", "UTF-8") + "&title=plan.txt");
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plan.txt");
            Support.await(() -> "下载成功！文件已保存到 Download 目录".equals(ShadowToast.getTextOfLatestToast()));
            // The file is four bytes long, the length of the served body, plan.
            assertEquals(4, saved.length());
        } finally {
            // The server is stopped even when an assertion fails, so the port is not left open for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void telWithoutPermissionAsksAndKeepsTheNumber() {
        // Without CALL_PHONE granted, the call is intercepted and a permission request is made
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The full tel URL is kept in preferences under this key.
        assertEquals("tel:10086", PreferenceStore.getString(activity, "Permission_Call_Phone_value"));
    }

    @Test
    public void fileInputOpensThePickerOfItsTypeAndGetsTheResult() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        String[] types = {"image/*", "video/*", "pano/*", "application/pdf"};
        for (int i = 0; i < types.length; i++) {
            Support.pickerReady();
            // The request code follows the accept type: 101 for image, 102 for video, 103 for pano
            // and 104 for PDF.
            chrome.onShowFileChooser(web, uris -> { }, Support.accepting(types[i]));
            assertEquals(101 + i, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        }
        Uri[][] got = {null};
        Uri picked = Uri.parse("content://docs/plan.pdf");
        chrome.onShowFileChooser(web, uris -> got[0] = uris, Support.accepting("application/pdf"));
        // The result is routed by request code 104 back to the callback of the last chooser.
        page().deliverActivityResult(104, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        // Set to non-null first, so the null below proves the callback ran with null on cancel.
        got[0] = new Uri[0];
        chrome.onShowFileChooser(web, uris -> got[0] = uris, Support.accepting("image/*"));
        page().deliverActivityResult(101, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void shownAgainOnTheSameUrlRefreshesElseLoadsTheNewOne() {
        String home = AppConfig.baseUrl + "index.html";
        page().loadPage(home);
        page().putCacheValue("target_url", home);
        page().onHiddenChanged(false);
        // When the target is the URL already loaded, a JavaScript call to UpdateUserInfo() runs
        // instead of a reload.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("UpdateUserInfo()"));
        page().putCacheValue("target_url", home + "?tab=2");
        page().onHiddenChanged(false);
        // A different target URL is loaded unchanged.
        assertEquals(home + "?tab=2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshReloadsThePageAndNothingOnceCleared() {
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                page().getView().findViewById(R.id.refresh_root), "mListener");
        page().loadPage(AppConfig.baseUrl + "index.html");
        page().runJavascript("f()");
        refresh.onRefresh();
        // Refresh reloads the page URL, not the JavaScript that ran after it.
        assertEquals(AppConfig.baseUrl + "index.html", shadowOf(web).getLastLoadedUrl());
        page().clearPage();
        refresh.onRefresh();
        // After clearPage, a refresh loads nothing.
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    private WebPageFragment page() {
        // The hosted fragment sits in the activity's content container.
        return (WebPageFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
