/*
 * WebView subclass from the smtt SDK that keeps page navigation inside itself. When it is built
 * from an XML layout, it turns on JavaScript, DOM storage, zoom, geolocation and cache-first
 * loading. Only the two-argument constructor installs the client and these settings. The
 * constructor that takes a SwipeRefreshLayout only stores that layout and sets a background
 * colour.
 */
package com.melrovo.ldmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {

	String tagString="X5WebView";
	
	Context context;
	SwipeRefreshLayout swipeRefreshLayout;
	TextView title;
	/**
	 * Shared client that loads every requested URL in this same view and returns true, so the
	 * navigation is handled here instead of being handed to another app.
	 */
	private WebViewClient client = new WebViewClient() {
		/**
		 * 防止加载网页时调起系统浏览器
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(tagString, "shouldOverrideUrlLoading:" + url);
			view.loadUrl(url);
			return true;// 已自行加载
		}
	};

	public X5WebView(Context context, SwipeRefreshLayout swipeRefreshLayout) {
		super(context);
		Log.i(tagString, "arg0");
		this.setBackgroundColor(85621);
		this.swipeRefreshLayout=swipeRefreshLayout;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
			this.context=context;
			Log.i(tagString, "arg0arg1");
			setWebViewClient(client);
			initWebViewSettings();
			this.getView().setClickable(true);
	}

	private void initWebViewSettings() {
		WebSettings webSetting = this.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSetting.setDomStorageEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// File URLs may not read other files or other origins, while plain file access stays
		// enabled.
		webSetting.setAllowUniversalAccessFromFileURLs(false);
		webSetting.setAllowFileAccessFromFileURLs(false);
		 webSetting.setDatabaseEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSetting.setSupportMultipleWindows(false);
		// Debugging of web contents is switched on only when the app's ApplicationInfo carries
		// FLAG_DEBUGGABLE.
		WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

}
