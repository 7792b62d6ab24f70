/*
 * Downloads an APK through the system DownloadManager and opens the package installer when the
 * download finishes. The constructor registers a receiver for ACTION_DOWNLOAD_COMPLETE. execute
 * cancels any download id left in PreferenceStore, enqueues a new request under a per-instance
 * file name, and saves the new id. When a broadcast id matches the saved id and the status is
 * successful, the receiver clears the id, unregisters itself and calls install on the rebuilt
 * path.
 */
package com.melrovo.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import app.files.PreferenceStore;

import java.io.File;
import java.util.UUID;

public class ApkDownLoad {

    public static final String DOWNLOAD_FOLDER_NAME = "melrovo/ldmap/download";
    /**
     * Preference key for the pending download id. Every instance uses the same key, so only the
     * most recent download is tracked.
     */
    public  String APK_DOWNLOAD_ID = "APK_DOWNLOAD_ID_LDMAP";
    private DownloadManager downloadManager;
    private Context context;
    private CompleteReceiver completeReceiver;
    private String downloadUrl;
    private String notificationTitle;
    private String notificationDescription;
    private String downloadApkName;
    private String apkID;

    public ApkDownLoad(Context context,String downloadUrl,String downloadApkName,String version,String notificationTitle,String notificationDescription) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.notificationTitle = notificationTitle;
        this.notificationDescription = notificationDescription;
        this.downloadApkName = downloadApkName;

        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        completeReceiver = new CompleteReceiver();
        // Random prefix that keeps each instance's target file name distinct from earlier
        // downloads of the same APK name.
        this.apkID =  UUID.randomUUID().toString();
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void execute() {

        long downloadId = PreferenceStore.getLong(context, APK_DOWNLOAD_ID);
        // A value of -1 means there is no stored id. Otherwise the earlier download is removed
        // before the new one starts.
        if (downloadId != -1) {
            downloadManager.remove(downloadId);
            PreferenceStore.remove(context, APK_DOWNLOAD_ID);
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		request.setTitle(notificationTitle);
		request.setDescription(notificationDescription);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);

        File downloadFile = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
        if (!downloadFile.exists() || !downloadFile.isDirectory()) {
            downloadFile.mkdirs();
        }

        // Target is Downloads/<folder>/<uuid><name>.apk on public external storage. The receiver
        // rebuilds this same path by hand, so both places must change together.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + File.separator + apkID+downloadApkName+".apk");


        request.setMimeType("application/cn.trinea.download.file");



        downloadId = downloadManager.enqueue(request);
        PreferenceStore.putLong(context, APK_DOWNLOAD_ID, downloadId);
    }

    /**
     * Returns the COLUMN_STATUS of the given download, or -1 when the cursor is null or empty. The
     * cursor is closed on every path.
     */
    public static int queryDownloadStatus(DownloadManager downloadManager, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    public static boolean install(Context context, String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        // Install starts only for an existing, non-empty regular file. NEW_TASK is added so that
        // startActivity also works from a context that is not an activity.
        if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
            i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return true;
        }
        return false;
    }

    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // DownloadManager broadcasts every completed download, so the id is compared with the
            // stored one to ignore unrelated downloads. A missing extra reads as 0.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long downloadId = PreferenceStore.getLong(context, APK_DOWNLOAD_ID);
            if (completeDownloadId == downloadId) {
                if (queryDownloadStatus(downloadManager, downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    PreferenceStore.remove(context, APK_DOWNLOAD_ID);
                    // The receiver is unregistered only after a matching, successful download, so
                    // it stays registered through failed or unrelated completions.
                    context.unregisterReceiver(completeReceiver);
                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + DOWNLOAD_FOLDER_NAME + File.separator + apkID+downloadApkName+".apk";
                    ApkDownLoad.install(context, filePath);
                }
            }
        }
    }
}
