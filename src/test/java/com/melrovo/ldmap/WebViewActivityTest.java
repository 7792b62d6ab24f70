/*
 * Checks the general web screen WebViewActivity, which open() builds with the target address in
 * the URL extra. The tests cover loading, mixed-content mode and title, and each action of the
 * overflow popup menu: copy, refresh, open in browser, share. They also cover custom app schemes,
 * the hidden menu on a clause page, and back after the launch page has moved on.
 */
package com.melrovo.ldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import support.Support;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String URL = "https://other.example/news.html";

    private static WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("URL", url)).setup().get();
    }

    @Test
    public void showsThePageWithTitleMenuAndClose() {
        WebViewActivity activity = open(URL);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "News");
        assertEquals("News", ((TextView) activity.findViewById(R.id.webview_title)).getText());

        // Menu items are fired through the listener held by the popup's shadow instead of showing
        // the menu. Each effect is checked right after its call because the clipboard, the reload
        // count and the started-intent queue are read separately.
        activity.findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener items = shadowOf(menu).getOnMenuItemClickListener();
        items.onMenuItemClick(menu.getMenu().findItem(R.id.web_copyurl));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText());
        items.onMenuItemClick(menu.getMenu().findItem(R.id.web_refresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        items.onMenuItemClick(menu.getMenu().findItem(R.id.web_open_browser));
        assertEquals(URL, shadowOf(activity).getNextStartedActivity().getDataString());
        items.onMenuItemClick(menu.getMenu().findItem(R.id.web_shareto));
        Dialog share = ShadowDialog.getLatestDialog();
        // The wx_haoyou button is clicked with no assertion. The QQ share fails with a toast until
        // installQq runs; after that, the started intent is answered with RESULT_OK and an empty
        // JSON response, which yields the success toast.
        share.findViewById(R.id.wx_haoyou).performClick();
        share.findViewById(R.id.qq_share).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        Support.installQq(activity);
        share.findViewById(R.id.qq_share).performClick();
        Intent toQq = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("response", "{}"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherAppLinksOpenTheirAppsAndClausePagesHaveNoMenu() {
        WebViewActivity activity = open(URL);
        WebView web = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Every scheme here is consumed by the client (true). The alipays and mqq links only toast
        // because no matching app is present, while once tv.danmaku.bili is installed the bilibili
        // link is started as intent data.
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp"));
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "mqq://im/chat"));
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        Support.install(activity, "tv.danmaku.bili");
        assertTrue(client.shouldOverrideUrlLoading(web, "bilibili://video/1"));
        assertEquals("bilibili://video/1", shadowOf(activity).getNextStartedActivity().getDataString());

        // The clause page sits on an unrelated host h, so hiding depends on the path. INVISIBLE
        // rather than GONE keeps the button's layout space.
        WebViewActivity clause = open("https://h/android/mobile/privacyclause.html");
        assertEquals(View.INVISIBLE, clause.findViewById(R.id.more).getVisibility());
    }

    @Test
    public void backClosesARedirectedLaunchPage() {
        WebViewActivity activity = open(URL);
        WebView web = activity.findViewById(R.id.webview);
        web.loadUrl("https://other.example/m/news.html"); // the launch page redirected
        // After the WebView has left the launch URL, one back press finishes the activity rather
        // than returning to the launch page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
