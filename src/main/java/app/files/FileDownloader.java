/*
 * Downloads one URL per call on a new thread of its own. The body is streamed into a file in the
 * shared Download folder, and progress, the saved path or any exception are reported through the
 * DownloadListener. Calls share nothing except the Context, so several downloads can run at once.
 * A listener that touches views must move the callbacks to the main thread itself.
 */
package app.files;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    private final Context context;

    public interface DownloadListener {
        void onSuccess(String savePath);

        void onError(Exception e);

        void onProgress(int progress);
    }

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * Fetches url on a worker thread into the public Download folder, named by title or, without
     * one, by the URL's last path segment. The listener is called on that thread.
     */
    public void download(final String url, final String title, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 ends the download as onError, with an IOException
                    // such as "HTTP 404".
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // A URL without a last path segment leaves name null, and then new File below
                    // throws; the catch turns that into onError.
                    String name = title != null && !title.isEmpty() ? title : Uri.parse(url).getLastPathSegment();
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    dir.mkdirs();
                    // getName keeps only the last part of the name, so a title like "a/b.pdf" is
                    // saved as "b.pdf" directly in the Download folder. FileOutputStream
                    // overwrites any file that already has that name.
                    File file = new File(dir, new File(name).getName());
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // When the server sends no Content-Length, total is -1 and no progress
                            // is reported. Otherwise, for example, 4096 of 16384 bytes reports 25.
                            if (total > 0) {
                                listener.onProgress((int) (done * 100 / total));
                            }
                        }
                    }
                    // Runs only after the try block has closed both streams, so the file is
                    // complete when the listener gets its path.
                    listener.onSuccess(file.getPath());
                } catch (Exception e) {
                    listener.onError(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
