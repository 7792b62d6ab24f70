/*
 * Hosts a BrowserFragment on an outside URL under Robolectric and walks through its title, quit
 * button, more menu and share dialog. Every handler message is recorded, to check what the
 * fragment asks of the main screen.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melrovo.ldmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.config.AppConfig;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {
    private static final String URL = "https://other.example/news.html";

    @Test
    public void showsAnOutsidePageWithTitleBackAndMoreMenu() {
        List<Message> sent = Support.list();
        // Messages that the fragment sends through the app handler are collected in sent.
        AppConfig.handler = Support.recorder(sent);
        BrowserFragment browser = BrowserFragment.newInstance("MainActivity", 98);
        browser.putCacheValue("target_url", URL);
        BrowserFragment.newInstance("MainActivity", 98); // another one keeps its own queue
        AppCompatActivity activity = Support.host(browser);
        WebView web = browser.getView().findViewById(R.id.ui_webview);
        // The URL put into the first instance's cache is the one loaded, so the second newInstance
        // did not replace it.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The title comes from the chrome client's onReceivedTitle, not from the URL.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "News");
        assertEquals("News", ((TextView) browser.getView().findViewById(R.id.ui_webpage_title)).getText());

        browser.getView().findViewById(R.id.ui_button_head_quit).performClick();
        // Posted messages are delivered only once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded 800 message from quitting carries arg1 -1.
        assertEquals(-1, Support.find(sent, 800).arg1);

        browser.getView().findViewById(R.id.ui_button_head_right).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener items = shadowOf(menu).getOnMenuItemClickListener();
        // Copying the page URL places it as the first item of the clip.
        items.onMenuItemClick(menu.getMenu().findItem(R.id.ui_edit_page_url));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText());
        // Open in browser starts a plain ACTION_VIEW intent on the page URL.
        items.onMenuItemClick(menu.getMenu().findItem(R.id.ui_open_in_browser));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
        items.onMenuItemClick(menu.getMenu().findItem(R.id.ui_refresh_webpage));
        // Refresh reloads the web view exactly once instead of loading the URL again.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        items.onMenuItemClick(menu.getMenu().findItem(R.id.ui_page_dialog_other));
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.ui_share_to_wechat_circle).performClick();
        // While neither app is installed, each share button only shows a toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.ui_share_to_qq).performClick();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());

        // Once QQ is installed, the share goes out as a QQ activity started for result, carrying
        // the page URL and the title received above.
        Support.installQq(activity);
        share.findViewById(R.id.ui_share_to_qq).performClick();
        Intent toQq = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals(URL, toQq.getStringExtra("targetUrl"));
        assertEquals("News", toQq.getStringExtra("title"));
    }
}
