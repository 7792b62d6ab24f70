/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads folder,
 * then opens the package installer when the download finishes. The constructor registers a
 * completion receiver at once. startDownload cancels the download whose id is stored in
 * PreferenceStore, queues a new one and saves its id. The receiver matches each broadcast against
 * that id and checks for success. It then unregisters itself, rebuilds the file path from the same
 * random tag and name, and calls installApk.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.files.PreferenceStore;

import java.io.File;
import java.util.UUID;

public class ApkDownloader {
    /**
     * Preference key holding the current download id; it is public and not final, so changing it
     * changes which id is cancelled and matched.
     */
    public String downloadIdKey = "APK_DOWNLOAD_ID_LDMAP";
    private final DownloadManager downloadManager;
    private final Context context;
    private final DownloadCompleteReceiver completeReceiver;
    private final String downloadUrl;
    private final String title;
    private final String description;
    private final String apkName;
    private final String uniqueTag;


    /**
     * Registers the receiver in the constructor, so the instance receives completion broadcasts
     * until a successful download of its own id unregisters it.
     */
    public ApkDownloader(Context context, String url,String apkName,String version,  String title, String description) {
        this.context = context;
        this.downloadUrl = url;
        this.title = title;
        this.description = description;
        this.apkName=apkName;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.completeReceiver = new DownloadCompleteReceiver();
        // The random tag makes each instance's file name distinct, and the receiver must rebuild
        // the path with this same value.
        this.uniqueTag = UUID.randomUUID().toString();
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns an empty string when the external directory is unavailable, so the rebuilt path then
     * starts with the separator.
     */
    private String downloadDirectory(Context context) {
        // 获取外部私有的 Downloads 目录
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        return directory == null ? "" : directory.getPath();
    }

    /**
     * Returns true only when a non-empty existing file is handed to the installer; every failure
     * shows a toast or returns false. The authority must match a FileProvider declared in the
     * manifest, or getUriForFile throws and the catch reports it.
     */
    public static boolean  installApk(Context context, String apkFilePath){

        File apkFile=null;
        try {
            apkFile = new File(apkFilePath);
        }
        catch (Exception e){
            Log.e("ApkDownLoad","APK文件读取失败:"+e.getMessage()+";路径="+apkFilePath);
            Toast.makeText(context, "APK文件读取失败", Toast.LENGTH_LONG).show();
        }
        try {
            if (apkFile != null && apkFile.length() > 0 && apkFile.exists() && apkFile.isFile()) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String authority = context.getPackageName() + ".android7.fileprovider";
                Uri contentUri = FileProvider.getUriForFile(context, authority, apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // Sets isClearCache before the installer starts; ResVersionUpdater sets the same
                // flag.
                PreferenceStore.putBoolean(context, "isClearCache", true);
                context.startActivity(intent);
                return  true;
            }
        } catch (Exception e) {
            Log.e("安装失败",e.getMessage());
            Toast.makeText(context, "安装失败:"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return false;
    }
    @SuppressLint("Range")
    public static int queryStatus(DownloadManager downloadManager, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            return -1; // Indicates an error or download not found
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public void startDownload() {
        long lastKey = PreferenceStore.getLong(context, downloadIdKey);

        // Any stored id other than -1 is treated as an earlier download, which is removed from
        // DownloadManager and cleared from the store before the new request.
        if (lastKey != -1) {
            downloadManager.remove(lastKey);

            PreferenceStore.remove(context, downloadIdKey);
        }

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setTitle(title);
            request.setDescription(description);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            // The destination name is the tag plus apkName plus ".apk", and the receiver rebuilds
            // exactly this name under downloadDirectory.
            setDestination(request, this.uniqueTag + apkName + ".apk");
            request.setMimeType("application/cn.trinea.download.file");

            // The id is saved only after enqueue succeeds; if anything above throws, a toast is
            // shown and no id is stored.
            long downloadId = downloadManager.enqueue(request);

            PreferenceStore.putLong(context, downloadIdKey, downloadId);
        } catch (Exception e) {
            Log.e("ApkDownLoad", "APK下载失败：" + e.getMessage());
            Toast.makeText(context, "APK下载失败", Toast.LENGTH_LONG).show();
        }
    }


    void setDestination(DownloadManager.Request request, String fileName) {
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                long lastKey = PreferenceStore.getLong(context, downloadIdKey);
                // Broadcasts for other downloads are ignored because their id differs from the
                // stored one.
                if (downloadId == lastKey) {
                    // Only a successful status clears the id and installs. Any other status leaves
                    // both the id and the receiver registration in place.
                    if (ApkDownloader.queryStatus(ApkDownloader.this.downloadManager, lastKey) == DownloadManager.STATUS_SUCCESSFUL) {
                        PreferenceStore.remove(context, downloadIdKey);
                        // Unregisters before installing, so no later broadcast reaches this
                        // receiver.
                        context.unregisterReceiver(ApkDownloader.this.completeReceiver);
                        String fileName = ApkDownloader.this.downloadDirectory(context) + File.separator + ApkDownloader.this.uniqueTag + ApkDownloader.this.apkName + ".apk";

                        installApk(context,fileName);
                    }
                }
            } catch (Exception e) {
                Log.e("ApkDownLoad","APK下载监听出错:"+e.getMessage());
                Toast.makeText(context, "APK下载监听出错", Toast.LENGTH_LONG).show();
            }
        }
    }
}
