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
 * Downloads over HTTP and writes the body below external storage through FileUtil, showing a toast
 * at start and end.
 */
public class FileDownloader {

	private URL url = null;
	private final String TAG = "TAG";

	public void downlaodFile(Context context, String urlStr, String path,
			String fileName) {
		Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// Sends the shared session cookies so the server accepts the request.
			conn.setRequestProperty("Cookie", GlobarVar.Cookies);
			conn.setDoOutput(true);
			// Only status 200 is handled; any other code ends silently with no failure toast.
			if (conn.getResponseCode() == 200) {
				InputStream inputstream = conn.getInputStream();
				FileUtil fileUtils = new FileUtil();
				int result = fileUtils.write2SDFromInput(context,path, fileName,inputstream);
				if (result == 1)
					Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}

		} catch (MalformedURLException e) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	// 根据URL得到输入流
	public InputStream getInputStearmFormUrl(String urlStr) throws IOException {
		// Stores the URL in the field, not a local, and leaves the connection open for the caller
		// to read and close the stream.
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}

}
