/*
 * Fetches a URL with the session cookie and passes a 200 response body to FileUtil, which chooses
 * a text or binary write path and reports 1 or 0. The toast helper posts each status message
 * through PictureThreadUtils.runOnUiThread, so it can be called from any thread.
 */
package com.melrovo.Util;

import android.content.Context;
import android.widget.Toast;

import com.melrovo.common.GlobarVar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads over HTTP on the calling thread (the page's bridge thread) and writes the body below
 * external storage through FileUtil, showing a toast at start and end on the main thread.
 */
public class FileDownloader {

	private URL url = null;
	private final String TAG = "TAG";

	public void downlaodFile(Context context, String urlStr, String path,
			String fileName) {
		toast(context, "开始下载...");
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase is limited to 5 seconds, and no read timeout is set. The
			// request itself is sent by the getResponseCode call below.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Cookie", GlobarVar.Cookies);
			conn.setDoOutput(false);
			if (conn.getResponseCode() == 200) {
				InputStream inputstream = conn.getInputStream();
				FileUtil fileUtils = new FileUtil();
				// A result of 1 means the file was fully written, and 0 covers any write failure
				// inside FileUtil.
				int result = fileUtils.write2SDFromInput(context,path, fileName,inputstream);
				if (result == 1)
					toast(context, "下载完成");
				else
					toast(context, "下载失败");
			}

		} catch (MalformedURLException e) {
			toast(context, "下载失败");
			e.printStackTrace();
		} catch (IOException e) {
			toast(context, "下载失败");
			e.printStackTrace();
		}
	}

	private void toast(final Context context, final String text) {
		com.luck.picture.lib.thread.PictureThreadUtils.runOnUiThread(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
	}

	// 根据URL得到输入流
	public InputStream getInputStearmFormUrl(String urlStr) throws IOException {
		// Stores the URL in the field and returns the raw body with default settings, no cookie
		// and no status check. The caller must close the stream.
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}

}
