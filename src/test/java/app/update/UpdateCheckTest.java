/*
 * Robolectric tests for the three start-up checks: the app version, the resource version and the
 * landscape resource list. setUp points both AppConfig handler fields at a recorder that appends
 * each posted Message to the shared sent list. The tests then wait on that list for a message with
 * a given what and arg1. Each checker is expected to post its own what-100 message when it is
 * done: arg1 1003 after AppUpdateChecker, 1004 after ResVersionUpdater and 1009 after
 * LandscapeResUpdater. They post these even when the server is absent or answers with HTML. Every
 * stub server is stopped in a finally block, so a failed wait or assertion still shuts it down.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.melrovo.ldmap.entity.AppVersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.config.AppConfig;
import app.files.PreferenceStore;
import stubserver.StubServer;
import support.Support;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Filled by the recorder installed in setUp. Tests that run checks more than once clear it
     * between rounds, so a message left from an earlier round cannot satisfy a later wait.
     */
    private final List<Message> sent = Support.list();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Both fields get the same recorder, so a message is captured whichever of the two
        // handlers the code under test posts through.
        AppConfig.handler = AppConfig.messageHandler = Support.recorder(sent);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Returns the first recorded message whose what and arg1 both match. The filter runs again
     * after the wait, and findFirst().get() throws NoSuchElementException if no such message is in
     * the list by then.
     */
    private Message awaitMessage(int what, int arg1) {
        Support.await(() -> sent.stream().anyMatch(m -> m.what == what && m.arg1 == arg1));
        return sent.stream().filter(m -> m.what == what && m.arg1 == arg1).findFirst().get();
    }

    @Test
    public void newerAppOffersTheUpdateAndInstallsTheDownload() throws Exception {
        // The reply carries versionCode 2. sameAppVersionGoesOn shows that 1 is not treated as
        // newer, so 2 makes checkUpdate return true and open a dialog whose message is
        // releaseNoteCN. The APK URL points back at the same stub host.
        StubServer server = Support.serve("mobile/app_version/app_version.json",
                "{\"apkName\": \"ldmap\", \"releaseNoteCN\": \"新版\", \"versionCode\": 2, \"URL\": \"" + Support.HOST + "/files/ldmap.apk\"}");
        try {
            AppUpdateChecker checker = new AppUpdateChecker(activity);
            checker.checkAppUpdate();
            // checkAppUpdate does not return the parsed info; it arrives as the obj of a what-1011
            // message. The test takes it from there and passes it to checkUpdate itself.
            AppVersionInfo latest = (AppVersionInfo) awaitMessage(1011, 0).obj;
            assertTrue(checker.checkUpdate(activity, latest));
        } finally {
            server.stop();
        }
        // The dialog is read after the server stops, because nothing from here on fetches from it
        // until the install step.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版", shadowOf(dialog).getMessage());
        // Storage permissions are granted before the click, so the positive button goes on to the
        // download. MainActivityTest shows that without them a permission request is made first.
        // The (100, 1003) message still follows, so the start does not wait for the download.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMessage(100, 1003);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id of the enqueued download is read from preferences under APK_DOWNLOAD_ID_LDMAP,
        // and the shadow DownloadManager returns the recorded request for that id.
        long id = PreferenceStore.getLong(activity, "APK_DOWNLOAD_ID_LDMAP");
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(Support.HOST + "/files/ldmap.apk", shadowOf(request).getUri().toString());
        // The shadow DownloadManager only records requests. So the test creates the destination
        // file, marks the request successful and broadcasts completion with the same id.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1});
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The completion broadcast is expected to start an install activity typed as a package
        // archive. Its data URI uses the android7 FileProvider authority rather than a plain file
        // path.
        Support.await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.melrovo.ldmap.android7.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void sameAppVersionGoesOn() {
        // A versionCode of 1 makes checkUpdate return false, and the (100, 1003) message still
        // arrives so the start can go on.
        AppVersionInfo same = new AppVersionInfo();
        same.setVersionCode(1);
        assertFalse(new AppUpdateChecker(activity).checkUpdate(activity, same));
        awaitMessage(100, 1003);
    }

    @Test
    public void newerResourcesAreStoredAndLandscapeListIsRead() throws Exception {
        // Stores version 1 so that the served 2 is newer. The reply has a space after the colon,
        // but the stored value is checked without one, so the value kept is re-serialised rather
        // than the reply text.
        PreferenceStore.putString(activity, "resversion", "{\"resVerCode\": 1}");
        StubServer server = Support.serve("android/mobile/app_version/res_version.json", "{\"resVerCode\": 2}",
                "android/mobile/app_version/landscape.json", "[\"map_work.html\"]");
        try {
            new ResVersionUpdater(activity).checkVersion();
            awaitMessage(100, 1004);
            // The landscape list comes from its own path on the same stub and ends up as a String
            // array in AppConfig.landscapeResources.
            new LandscapeResUpdater(activity).checkResources();
            awaitMessage(100, 1009);
        } finally {
            server.stop();
        }
        assertTrue(PreferenceStore.getString(activity, "resversion").contains("\"resVerCode\":2"));
        // Only an upgrade from a stored version sets isClearCache. The next test shows that a
        // first fetch, and a repeat of the same version, leave it false.
        assertTrue(PreferenceStore.getBoolean(activity, "isClearCache"));
        assertArrayEquals(new String[]{"map_work.html"}, AppConfig.landscapeResources);
    }

    @Test
    public void firstOrSameResourceVersionLeavesTheCache() throws Exception {
        // With nothing stored, the first check saves 2 and the second one sees the same 2, and
        // neither sets isClearCache.
        StubServer server = Support.serve("android/mobile/app_version/res_version.json", "{\"resVerCode\": 2}");
        try {
            new ResVersionUpdater(activity).checkVersion();
            awaitMessage(100, 1004);
            // Cleared so that the second wait needs a fresh (100, 1004) from the second check, not
            // the one left from the first.
            sent.clear();
            new ResVersionUpdater(activity).checkVersion();
            awaitMessage(100, 1004);
        } finally {
            server.stop();
        }
        assertTrue(PreferenceStore.getString(activity, "resversion").contains("\"resVerCode\":2"));
        assertFalse(PreferenceStore.getBoolean(activity, "isClearCache"));
    }

    @Test
    public void unreachableServerOrUnreadableRepliesStillLetTheStartGoOn() throws Exception {
        // The first round runs with no stub server at all. The second round runs against one that
        // answers every path with HTML, which cannot be parsed as the expected JSON.
        checksGoOn();
        sent.clear();
        StubServer server = Support.serve("mobile/app_version/app_version.json", "<html>",
                "android/mobile/app_version/res_version.json", "<html>", "android/mobile/app_version/landscape.json", "<html>");
        try {
            checksGoOn();
        } finally {
            server.stop();
        }
    }

    /**
     * Starts all three checks before waiting, and then waits for each done message in turn, so the
     * order in which they arrive does not matter.
     */
    private void checksGoOn() {
        new AppUpdateChecker(activity).checkAppUpdate();
        new ResVersionUpdater(activity).checkVersion();
        new LandscapeResUpdater(activity).checkResources();
        awaitMessage(100, 1003);
        awaitMessage(100, 1004);
        awaitMessage(100, 1009);
    }
}
