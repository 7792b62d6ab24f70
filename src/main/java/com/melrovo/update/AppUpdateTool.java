/*
 * Checks a JSON version file on the server and offers an app update. initAppUpdate runs a
 * background task that fetches the file into updateInfoResult. Back on the UI thread, Gson parses
 * the body into AppVersionInfo. If its version code is higher than the installed one, a dialog
 * shows the text from getReleaseNoteCN. The positive button starts an ApkDownLoad with the URL and
 * APK name from that parsed info.
 */
package com.melrovo.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melrovo.common.GlobarVar;
import com.melrovo.common.UtilClass;
import com.melrovo.ldmap.entity.AppVersionInfo;
import com.melrovo.ldmap.R;

import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateTool {
	
	private Context context;
	/**
	 * The relative segments are appended to BaseUrl as plain text, not resolved here.
	 */
	private static final String CHECK_VERSION_URL = GlobarVar.BaseUrl
			+ "../../mobile/app_version/app_version.json";
	private AppVersionInfo versionInfo;
	private String updateInfoResult;

	public AppUpdateTool(Context context) {
		super();
		this.context = context;
	}

	public void initAppUpdate() {
		CheckVersionTask cv = new CheckVersionTask();
		cv.execute();
	}

	/**
	 * On a non-200 status or any exception, updateInfoResult keeps its previous value (null on
	 * first use), which the task reads as failure. The 5 s connect and read timeouts bound the
	 * wait.
	 */
	private void getUpdateInfo() {
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(CHECK_VERSION_URL);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(5 * 1000);
			urlConn.setReadTimeout(5 * 1000);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.addRequestProperty("Connection", "Keep-Alive");
			urlConn.connect();
			int code = urlConn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				String info = UtilClass.streamToString(urlConn.getInputStream());
				this.updateInfoResult = info;
			} else {
				Log.e("verupdate", "Get方式请求失败");
			}
		} catch (Exception ex) {
			Log.e("verupdate", "ex:" + ex.toString());
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}

	/**
	 * Returns 0 when the body is not valid JSON or parses to null. In that case curVerCode < 0 is
	 * false for any non-negative installed code, so no dialog appears.
	 */
	private int getNewVersionCode() {
		int versionCode = 0;
		Gson gson = new Gson();
		try {
			this.versionInfo = gson.fromJson(this.updateInfoResult,
					AppVersionInfo.class);
		} catch (JsonSyntaxException e) {
			Log.e("verupdate", "ex:" + e.toString());
		}
		if (this.versionInfo != null) {
			versionCode = versionInfo.getVersionCode();
		}
		
		return versionCode;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this.context);
		normalDialog.setIcon(R.drawable.ic_launcher);
		normalDialog.setTitle("更新提示");
		normalDialog.setMessage(updateMessage());
		normalDialog.setPositiveButton("后台更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("serviceTest", versionInfo.getURL());
						ApkDownLoad apkDownLoad=new ApkDownLoad(context,versionInfo.getURL(),versionInfo.getApkName(),versionInfo.getVersionCode()+"","兰图绘",
					    		    "版本升级");
					    apkDownLoad.execute();
					}
				});
		normalDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		Dialog dialog = normalDialog.create();
		dialog.show();
	}

	private String updateMessage() {
		String msg = "";
		msg += this.versionInfo.getReleaseNoteCN();
		return msg;
	}

	private class CheckVersionTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			getUpdateInfo();
			if (updateInfoResult == null) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			int curVerCode = 0;
			int newVerCode = 0;
			if (result) {
				curVerCode = UtilClass.getCurrentVersionCode(context);
				newVerCode = getNewVersionCode();
				// Example: installed 12 and server 13 shows the dialog. Equal codes or a failed
				// fetch show nothing.
				if (curVerCode < newVerCode) {
					showUpdateDialog();
				}
			}

			super.onPostExecute(result);
		}

	}
}
