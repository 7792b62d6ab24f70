/*
 * Fetches a resource-version JSON file in the background and then, on the UI thread, decides
 * whether to wipe the app's cached data and reload the main page. getUpdateInfo parses the body
 * into resversionInfo, which is null after any failure. ClearCache compares the server's
 * resVerCode and resBetaCode with the pair saved as "code-beta" in SharedPreferences, then stores
 * the new pair. It also publishes the new code through GlobarVar.ResVerCode and calls
 * GlobarVar.webView.loadUrl(GlobarVar.URL).
 */
package com.melrovo.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.melrovo.Util.CacheUtil;
import com.melrovo.common.GlobarVar;
import com.melrovo.common.UtilClass;

import java.net.HttpURLConnection;
import java.net.URL;

public class ResUpdateTool {
	
	private Context context;
	private static final String CHECK_RES_VERSION_URL = GlobarVar.BaseUrl
			+ "app_version/res_version.json";
	private ResVersion resversionInfo;
	private String updateInfoResult;

	public ResUpdateTool(Context context) {
		super();
		this.context = context;
	}

	public void initResUpdate() {
		CheckVersionTask cv = new CheckVersionTask();
		cv.execute();
	}

	private void getUpdateInfo() {
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(CHECK_RES_VERSION_URL);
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
				Gson gson = new Gson();
				this.resversionInfo = gson.fromJson(this.updateInfoResult,
						ResVersion.class);
			} else {
				Log.e("resupdate", "Get方式请求失败");
				this.resversionInfo = null;
			}
		} catch (Exception ex) {
			Log.e("resupdate", "ex:" + ex.toString());
			this.resversionInfo = null;
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}

	private int getNewVersionCode() {
		if (this.resversionInfo != null) {
			return this.resversionInfo.getResVerCode();
		} else {
			return 0;
		}
	}

	private int getNewBetaResCode() {
		if (this.resversionInfo != null) {
			return this.resversionInfo.getResBetaCode();
		} else {
			return 0;
		}
	}

	private String getVersionName() {
		if (this.resversionInfo != null) {
			return this.resversionInfo.getVersionName();
		} else {
			return "";
		}
	}

	/**
	 * Data is cleared in four cases: on first run with no stored pair, when either stored number
	 * is lower than the server's, when either server number is 0, and when parsing throws. In the
	 * last two cases the stored pair is reset to empty. Example: stored "3-1" with server 3 and 2
	 * gives 1 < 2, so the data is cleared and "3-2" is saved.
	 */
	public void ClearCache() {
		SharedPreferences sp = context.getSharedPreferences("curVerString",
				Context.MODE_PRIVATE);
		try {

			int newResCode = getNewVersionCode();
			int newResBeteCode = getNewBetaResCode();
			GlobarVar.ResVerCode=newResCode+ "";
			if (newResCode != 0 && newResBeteCode != 0) {
				String cacheVerString = sp.getString("curVerString", "");
				if (!"".equals(cacheVerString)) {
					// A stored string without a dash throws ArrayIndexOutOfBoundsException, and a
					// non-numeric part throws NumberFormatException. Both are handled by the
					// catch, which clears the data and resets the stored pair.
					int curResCode = Integer
							.parseInt(cacheVerString.split("-")[0]);
					int curBeteCode = Integer.parseInt(cacheVerString
							.split("-")[1]);
					if (curResCode < newResCode || curBeteCode < newResBeteCode) {
						// 排除首次初始化的情况
						CacheUtil.cleanApplicationData(context);
						GlobarVar.webView.loadUrl(GlobarVar.URL);
					}
				} else {
					//首次初始化
					CacheUtil.cleanApplicationData(context);
					GlobarVar.webView.loadUrl(GlobarVar.URL);
				}

				sp.edit()
						.putString("curVerString",
								newResCode + "-" + newResBeteCode).commit();
			} else {

				CacheUtil.cleanApplicationData(context);
				GlobarVar.webView.loadUrl(GlobarVar.URL);
				sp.edit().putString("curVerString", "").commit();
			}

		} catch (Exception ex) {
			Log.e("", "ClearCache-error:" + ex.getMessage());
			CacheUtil.cleanApplicationData(context);
			GlobarVar.webView.loadUrl(GlobarVar.URL);
			sp.edit().putString("curVerString", "").commit();
		}
	}

	private class CheckVersionTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			getUpdateInfo();
			// Always reports success, so ClearCache runs even when the fetch failed. In that case
			// resversionInfo is null, which leads to the clear-and-reset branch.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				ClearCache();
			}

			super.onPostExecute(result);
		}

	}
}
