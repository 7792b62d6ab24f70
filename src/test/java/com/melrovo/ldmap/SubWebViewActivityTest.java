/*
 * Tests the secondary web screen built on X5WebView. open() builds it over a fresh
 * GlobarVar.webView and waits until Support has nothing pending. loaded() reads the last URL
 * handed to the underlying platform WebView, which is also how javascript: calls into the page are
 * observed. The first test covers the cookie, pull-to-refresh toggled by finished page URLs and by
 * the page's Ldmap_app bridge, handler messages that call page functions, and link routing. The
 * second covers the file chooser for videos and a document, including picks that yield no file.
 * Both tests share static state through GlobarVar.
 */
package com.melrovo.ldmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.melrovo.common.GlobarVar;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

import jsbridge.JsBridge;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class SubWebViewActivityTest {
    static final String SITE = GlobarVar.BaseUrl; // the host ldmap.host sets

    public static SubWebViewActivity open() {
        GlobarVar.webView = new WebView(RuntimeEnvironment.getApplication()); // the map screen beneath
        SubWebViewActivity sub = Robolectric.buildActivity(SubWebViewActivity.class,
                new Intent().putExtra("URL", SITE + "user.html")).setup().get();
        // Blocks until Support.pending() is false, so work queued during setup() is done before
        // callers inspect the WebView.
        Support.await(() -> !Support.pending());
        return sub;
    }

    public static String loaded(SubWebViewActivity sub) {
        X5WebView web = sub.findViewById(R.id.subwebView);
        // getView() exposes the platform WebView that X5WebView wraps; the cast lets Robolectric's
        // WebView shadow report the last loadUrl argument.
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    @Test
    public void routesRefreshesKeepsTheSessionAndHandsSignInResultsToThePage() {
        // The cookie is set before the activity exists, and the assertion after open() shows that
        // building the screen leaves it in place.
        CookieManager.getInstance().setCookie(SITE, "session=s1");
        SubWebViewActivity sub = open();
        assertEquals("session=s1", CookieManager.getInstance().getCookie(SITE));
        assertEquals(SITE + "user.html", loaded(sub));
        X5WebView web = sub.findViewById(R.id.subwebView);
        WebViewClient client = web.getWebViewClient();
        SwipeRefreshLayout swipe = sub.findViewById(R.id.swipeRefreshLayout);
        // Finishing a maps page enables the swipe layout. The refresh listener, read by reflection
        // from the layout's private field, then reloads that last finished URL with its query, not
        // the launch URL user.html.
        client.onPageFinished(web, SITE + "maps.html?page=2");
        assertTrue(swipe.isEnabled());
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(SITE + "maps.html?page=2", loaded(sub));
        ((JsBridge) shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("Ldmap_app")).SetSwipeRefreshLayout(false);
        // SetSwipeRefreshLayout(false) from the bridge takes effect only after the main looper
        // runs, hence the idle. Finishing user_edit.html afterwards keeps refresh disabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isEnabled());
        client.onPageFinished(web, SITE + "user_edit.html");
        assertFalse(swipe.isEnabled());

        // Each pair maps a handler message code to the page function it must call with the message
        // object as a quoted argument. For example, what 402 with obj c1 makes the WebView load
        // javascript:wx_login('c1').
        String[][] results = {{"402", "wx_login"}, {"403", "wx_bind"}, {"501", "qq_login"}, {"502", "qq_bind"}};
        for (String[] result : results) {
            GlobarVar.handler.sendMessage(Message.obtain(GlobarVar.handler, Integer.parseInt(result[0]), "c1"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:" + result[1] + "('c1')", loaded(sub));
        }

        // Same-site pages stay in the WebView (false), and mixed content runs in compatibility
        // mode. Once the com.tencent.mm package is installed, a weixinshare link is consumed, a
        // foreign host starts WebViewActivity, and index.html finishes this screen with result
        // code 201.
        assertFalse(client.shouldOverrideUrlLoading(web, SITE + "user_edit.html"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                ((android.webkit.WebView) web.getView()).getSettings().getMixedContentMode());
        Support.install(sub, "com.tencent.mm");
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "x.html?weixinshare")); // no title
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/a.html"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "index.html?tab=1"));
        assertEquals(201, shadowOf(sub).getResultCode());
        assertTrue(sub.isFinishing());
    }

    @Test
    public void pickedVideosGoToThePageLargeOnesThroughTheCompressor() throws Exception {
        SubWebViewActivity sub = open();
        shadowOf(sub.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        X5WebView web = sub.findViewById(R.id.subwebView);
        Uri[][] got = {null};
        File dir = sub.getExternalFilesDir("videos");
        // The two sizes straddle the 3 MiB line used by the last assertion. 1024 bytes are handed
        // to the page as the picked file itself, while 4 MiB come back as a different file of the
        // same length.
        for (long size : new long[]{1024, 4 * 1024 * 1024}) {
            File video = new File(dir, "v" + size + ".mp4");
            try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
                file.setLength(size);
            }
            Support.pickerReady();
            got[0] = null;
            // Request code 188 is the picker launch. The pick is fed back as one LocalMedia with
            // choose model 2 and a real path, and the test waits for the callback instead of
            // expecting it synchronously.
            web.getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, Support.x5Accepting("video/*"));
            assertEquals(188, shadowOf(sub).getNextStartedActivityForResult().requestCode);
            LocalMedia media = new LocalMedia();
            media.setChooseModel(2);
            media.setRealPath(video.getPath());
            media.setWidth(1440);
            media.setHeight(720);
            sub.onActivityResult(188, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
            Support.await(() -> got[0] != null);
            File sent = new File(got[0][0].getPath());
            assertEquals(size, sent.length());
            assertEquals(size < 3 * 1024 * 1024, sent.equals(video));
        }
        // Message 702 on its own produces the failure toast, independent of any pick.
        GlobarVar.handler.sendEmptyMessage(702);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频处理失败，无法上传", ShadowToast.getTextOfLatestToast());

        // picks that give no file still answer the page, so its file input works again
        got[0] = new Uri[0];
        web.getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, Support.x5Accepting("application/pdf"));
        // Request code 3 with a content URI that resolves to no file answers the callback with
        // null, overwriting the empty array set just before.
        sub.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/gone.pdf")));
        assertEquals(null, got[0]);
        got[0] = new Uri[0];
        Support.pickerReady();
        web.getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, Support.x5Accepting("video/*"));
        LocalMedia empty = new LocalMedia();
        empty.setChooseModel(2);
        File emptyVideo = new File(dir, "empty.mp4");
        assertTrue(emptyVideo.createNewFile());
        empty.setRealPath(emptyVideo.getPath());
        // A zero-length video returned under code 188 shows the not-found toast and also answers
        // the page with null.
        sub.onActivityResult(188, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(empty))));
        assertEquals("未获取到选择的视频", ShadowToast.getTextOfLatestToast());
        assertEquals(null, got[0]);
    }
}
