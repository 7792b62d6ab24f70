/*
 * Turns each download a page starts into a DownloadManager request and tells the user with a long
 * toast; this code writes no file itself.
 */
package com.melrovo.ldmap;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * Hands a download that a page starts to the system's DownloadManager, into Download.
 */
public class WebDownloadListener implements DownloadListener {
    private final Context context;

    public WebDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The name is guessed from the URL, the Content-Disposition header and the MIME type, so a
        // file named by the server keeps that name.
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        // The system notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(context, "文件正下载至Download文件夹下", Toast.LENGTH_LONG).show();
    }
}
