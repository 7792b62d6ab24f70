/*
 * Exercises the update check. The first test seeds curVerString as 1-1, serves app and resource
 * version files from a stub server, and launches MapViewActivity on a map page. It waits until an
 * update dialog is shown and the map has loaded GlobarVar.URL, then checks the stored version
 * string and that accepting the dialog queues a DownloadManager request for the served APK. The
 * second test serves an unparsable reply and expects no dialog at all.
 */
package com.melrovo.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.melrovo.common.GlobarVar;
import com.melrovo.ldmap.MapViewActivity;
import com.melrovo.ldmap.R;
import com.melrovo.ldmap.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class UpdateToolTest {
    @Test
    public void launchChecksOfferTheAppAndReloadNewerResources() throws Exception {
        String site = "https://www.atlas-site.example/android/mobile/";
        RuntimeEnvironment.getApplication().getSharedPreferences("curVerString", Context.MODE_PRIVATE)
                .edit().putString("curVerString", "1-1").commit();
        // Support.serve takes path and body pairs. The app reply carries versionCode 2 and the APK
        // address, and the resource reply carries resVerCode 2 and resBetaCode 1; afterwards the
        // stored string must read 2-1.
        StubServer server = Support.serve("mobile/app_version/app_version.json",
                "{\"apkName\": \"ldmap\", \"releaseNoteCN\": \"新版\", \"versionCode\": 2, \"URL\": \"" + Support.HOST + "/files/ldmap.apk\"}",
                "android/mobile/app_version/res_version.json", "{\"resVerCode\": 2, \"resBetaCode\": 1}");
        MapViewActivity map;
        try {
            // GlobarVar.URL gets a distinct query so the wait below can tell a reload apart from
            // the initial load of map.html.
            GlobarVar.URL = site + "map.html?reloaded";
            map = Robolectric.buildActivity(MapViewActivity.class, new Intent().putExtra("URL", site + "map.html")).setup().get();
            X5WebView web = map.findViewById(R.id.mapWeb);
            Support.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && (site + "map.html?reloaded").equals(shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl()));
        } finally {
            // Stopping in finally frees the port even when the wait throws.
            server.stop();
        }
        assertEquals("2-1", map.getSharedPreferences("curVerString", Context.MODE_PRIVATE).getString("curVerString", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) map.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Support.HOST + "/files/ldmap.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void anUnreadableVersionReplyOffersNothing() throws Exception {
        StubServer server = Support.serve("mobile/app_version/app_version.json", "<html>");
        // AsyncTask bodies run inline on the calling thread, so the check completes inside the try
        // before the server stops; the idle then delivers anything it posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            new AppUpdateTool(Robolectric.buildActivity(Activity.class).setup().get()).initAppUpdate();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
