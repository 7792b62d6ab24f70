/*
 * Robolectric tests of MapViewActivity and its X5WebView, covering link routing, the back key,
 * sensor registration and the file picker. open() is shared with other tests in the package. It
 * sets GlobarVar.URL and the URL extra to map.html, then waits until that page is loaded and
 * Support.pending() is false, so callers start from a settled screen. loaded() reads the last URL
 * from the shadow of the platform WebView behind the X5 wrapper.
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
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.melrovo.common.GlobarVar;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import support.Support;

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {
    static final String SITE = GlobarVar.BaseUrl; // the host ldmap.host sets

    /** The map screen on map.html, once its launch checks have reloaded the page. */
    static MapViewActivity open() {
        GlobarVar.URL = SITE + "map.html";
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class,
                new Intent().putExtra("URL", SITE + "map.html")).setup().get();
        Support.await(() -> loaded(map).equals(SITE + "map.html") && !Support.pending());
        return map;
    }

    static String loaded(MapViewActivity map) {
        X5WebView web = map.findViewById(R.id.mapWeb);
        // Prefixing "" turns a null last URL into "null", so the equals in open() can run before
        // any page has loaded without a NullPointerException.
        return "" + shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    @Test
    public void linksAreRoutedByPageAndTheSessionStays() {
        // The cookie set before opening must still be there afterwards, so start-up keeps the site
        // session.
        CookieManager.getInstance().setCookie(SITE, "session=s1");
        MapViewActivity map = open();
        assertEquals("session=s1", CookieManager.getInstance().getCookie(SITE));
        X5WebView web = map.findViewById(R.id.mapWeb);
        WebViewClient client = web.getWebViewClient();
        // A map_work.html link stays in this WebView and returns false. user.html opens
        // SubWebViewActivity for a result, another host opens WebViewActivity, and tel: starts a
        // dial. A weixinshare link only shows a toast until the com.tencent.mm package is
        // installed.
        assertFalse(client.shouldOverrideUrlLoading(web, SITE + "map_work.html?id=2"));
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "user.html"));
        Intent sub = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(SubWebViewActivity.class.getName(), sub.getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/a.html"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals(Intent.ACTION_DIAL, shadowOf(map).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, SITE + "x.html?weixinshare&title={}");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        Support.install(map, "com.tencent.mm");
        // With the package installed, a weixinshare link without a title is still consumed and
        // returns true, but it ends in the second toast.
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "x.html?weixinshare")); // no title
        assertEquals("微信唤起失败", ShadowToast.getTextOfLatestToast());

        // A download=download link is treated as a file. Without storage permission the first call
        // only requests WRITE_EXTERNAL_STORAGE. Once permission is granted, the second call
        // enqueues a request whose destination keeps the name plan.pdf from the path.
        String file = "https://www.atlas-site.example/user_file/plan.pdf?download=download";
        client.shouldOverrideUrlLoading(web, file);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        client.shouldOverrideUrlLoading(web, file);
        DownloadManager downloads = (DownloadManager) map.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath().endsWith("/plan.pdf"));

        // index.html on the site ends this screen with result code 202 and the URL in the cururl
        // extra, so the opener receives that URL.
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "index.html?tab=1"));
        assertEquals(202, shadowOf(map).getResultCode());
        assertEquals(SITE + "index.html?tab=1", shadowOf(map).getResultIntent().getStringExtra("cururl"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void backRunsTheRouterAndClosingStopsTheCompass() {
        MapViewActivity map = open();
        // Back is handed to the page's router script instead of closing the screen. The looper is
        // idled before the loaded URL is read.
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: plugins.router.goback(); ", loaded(map));

        // A separate screen is built so that its lifecycle can be driven to destroy. The sensor
        // listener it registered during setup is gone after pause, stop and destroy.
        ActivityController<MapViewActivity> screen = Robolectric.buildActivity(MapViewActivity.class,
                new Intent().putExtra("URL", SITE + "map.html")).setup();
        SensorManager sensors = (SensorManager) map.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(screen.get()));
    }

    @Test
    public void fileInputOpensThePickerAndGetsThePick() {
        MapViewActivity map = open();
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        X5WebView web = map.findViewById(R.id.mapWeb);
        WebChromeClient chrome = web.getWebChromeClient();
        Uri[][] got = {null};
        for (String type : new String[]{"pano/*", "image/*", "video/*"}) {
            Support.pickerReady();
            chrome.onShowFileChooser(web, uris -> got[0] = uris, Support.x5Accepting(type));
            assertEquals(188, shadowOf(map).getNextStartedActivityForResult().requestCode);
        }
        chrome.onShowFileChooser(web, uris -> got[0] = uris, Support.x5Accepting("application/pdf"));
        assertEquals(3, shadowOf(map).getNextStartedActivityForResult().requestCode);

        chrome.onShowFileChooser(web, uris -> got[0] = uris, Support.x5Accepting("image/*"));
        LocalMedia photo = new LocalMedia();
        photo.setRealPath("/sdcard/DCIM/a.jpg");
        map.onActivityResult(188, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(photo))));
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/DCIM/a.jpg")}, got[0]);
    }
}
