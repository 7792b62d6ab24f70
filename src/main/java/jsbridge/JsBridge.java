/*
 * Exposes native Android features to a WebView's JavaScript through @JavascriptInterface methods,
 * most of which read or write PreferenceStore keys. The location entry points check permissions
 * and the provider, set "CircleShow", then register updates on a new thread with its own Looper.
 * Each fix goes through pushLocation, which posts JavaScript snippets to AppConfig.handler as
 * message 302. "CircleShow" and "GPSPoi" decide whether fixes are forwarded and whether updates
 * keep running. Login and bind calls post message 501 or start the QQ or WX auth flows. Several
 * methods cast the Context to Activity, so the bridge must be built with one.
 */
package jsbridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.melrovo.common.GlobarVar;
import com.melrovo.ldmap.SubWebViewActivity;
import com.melrovo.ldmap.entity.ResVersionInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.receivers.AzimuthListener;

import com.melrovo.ldmap.QQ.QQLoginListener;
import com.tencent.tauth.Tencent;

import listeners.QqBindListener;

import app.files.AppIdUtil;
import app.files.CoordinateTransform;
import app.files.JsonUtils;
import app.files.LocationManagerUtil;
import app.files.LocationUtils;
import app.files.PermissionUtils;
import app.files.PreferenceStore;

import app.config.AppConfig;

public class JsBridge {
	/**
	 * Used for preferences, toasts, intents and system services; the methods that cast it to
	 * Activity need an Activity here.
	 */
	Context context;
	/**
	 * Orientation sensor listener, created and registered at most once by SetCircleShow(true) and
	 * then kept in this field.
	 */
	private AzimuthListener azimuthListener;

	public JsBridge(Context context) {
		this.context = context;
	}

	/**
	 * Runs for every fix. The two branches below are independent, so one fix can refresh both the
	 * circle and the GPS POI.
	 */
	@SuppressLint("MissingPermission")
	private void pushLocation(Location location) {
		Log.i("sendLocation", location.getLongitude() + "");
		Message message;

		// Stops updates once neither the circle nor a GPS POI needs them. The current fix is then
		// dropped too, because both branches below are skipped.
		if (!PreferenceStore.getBoolean(context, "CircleShow") &&
				PreferenceStore.getString(context, "GPSPoi").isEmpty()) {

			Log.i("sendLocation", "unregister");
			LocationManagerUtil.removeLocationUpdates();
		}

		if (PreferenceStore.getBoolean(context, "CircleShow")) {
			// Latitude comes first, then a semicolon: 30.5 and 114.3 give "30.5;114.3". The result
			// is placed inside a quoted JS string argument.
			String locString = location.getLatitude() + ";" + location.getLongitude();

			message = new Message();
			message.what = 302;
			message.obj = "" +
				"(function AppFunc_RefreshCirclePoi(){" +
				"       try{" +
				"             setLocation4CenterPoint('" + locString + "')" +
				"       }catch(e){ console.log(e)}" +
				"    })()";
			// The snippet travels as a string under code 302. Its try/catch means a missing JS
			// function only logs the error.
			AppConfig.handler.sendMessage(message);
		}

		String gpsPoiId = PreferenceStore.getString(context, "GPSPoi");
		if (!gpsPoiId.isEmpty()) {
			double[] wgs = null;

			// A failed conversion is swallowed and leaves wgs null, which skips the refresh below.
			try {
				wgs =
					CoordinateTransform.toWgs84(
						location.getLatitude(), location.getLongitude());
			}
			catch (Exception e) {
			}

			// A zero in either converted coordinate counts as no result, so nothing is sent for
			// that fix.
			if (wgs != null && wgs[0] != 0 && wgs[1] != 0) {
				// The stored POI id is quoted as a JS string, and the two converted values follow
				// unquoted as numbers. Errors inside the script are ignored.
				String fn = "" +
					"(function AppFunc_RefreshGpsPoi(){" +
					"       try{" +
					"        plugins.anno_ctrl.refreshGpsPoi('" + gpsPoiId + "', "
					+ Double.toString(wgs[0]) + ", " + Double.toString(wgs[1]) + ");" +
					"       }catch(e){ }" +
					"    })()";

					message = Message.obtain();
					message.what = 302;
					message.obj = fn;
					AppConfig.handler.sendMessage(message);
			}
		}
	}

	/////////////////////////////////////
	// functions exposed to JS
	/////////////////////////////////////

	@JavascriptInterface
	public boolean isAndroid_KITKAT() {
		return false;
	}

	@JavascriptInterface
	public boolean enableVideo() {
		return true;
	}

	@JavascriptInterface
	public boolean SetKeepCenter(boolean IsKeepCenter) {
		// Only stores the flag; IsKeppCenter reads the same "IsKeepCenter" key back.
		return PreferenceStore.putBoolean(context, "IsKeepCenter", IsKeepCenter);
	}

	@JavascriptInterface
	public boolean IsKeppCenter() {
		return PreferenceStore.getBoolean(context, "IsKeepCenter");
	}

	@JavascriptInterface
	public boolean checkAppUniqueID(String appId) {
		// Exact, case-sensitive comparison with the ID from AppIdUtil.
		if (appId.equals(AppIdUtil.getAppUniqueId(context)))
			return true;
		else
			return false;
	}


	// GPS Poi
	@JavascriptInterface
	public boolean AddGPSPoi(String Poi) {
		// A non-empty value makes pushLocation forward fixes to this POI and keeps updates from
		// being removed. RemoveGPSPoi clears it.
		return PreferenceStore.putString(context, "GPSPoi", Poi);
	}

	@JavascriptInterface
	public boolean RemoveGPSPoi() {
		return PreferenceStore.remove(context, "GPSPoi");
	}

	@JavascriptInterface
	public String isGPSPoi() {
		return PreferenceStore.getString(context, "GPSPoi");
	}

	/**
	 * Returns false without starting updates when permission is missing or the provider is off.
	 * Returns true once the update thread is launched.
	 */
	@JavascriptInterface
	public boolean OpenLocation_CenterPoint() {
		String[] permissionList = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
		};

		// permission check
		if (!PermissionUtils.hasAllPermissions(
				(Activity) context, permissionList)) {
			// Records which action asked for permission under "Permission_Location_Action", so it
			// can be read back after the request.
			PreferenceStore.putString(
				context, "Permission_Location_Action", "CenterPoint");
			PermissionUtils.requestPermissions((Activity) context,
				PermissionUtils.requestCodeSecond,
				permissionList);
			return false;
		}

		// Opens the system location settings and returns at once; JS must call again afterwards.
		if (!LocationManagerUtil.isProviderEnabled(context)) {
			LocationManagerUtil.openLocationSettings(context);
			return false;
		}

		// lanch GPS fresh
		PreferenceStore.putBoolean(context, "CircleShow", true);
		// "CircleShow" is set before registering on purpose. pushLocation removes updates whenever
		// that flag is false and no GPS POI is stored, so otherwise the first fix would stop them.
		try {
			new Thread(new Runnable()
			{
				@SuppressLint("MissingPermission")
				@Override
				public void run()
				{
					// Gives the new thread a message queue so the listener registered from it can
					// get callbacks. Looper.loop() then blocks, keeping the thread alive while
					// updates run.
					Looper.prepare();
					Log.i("OpenCircleLocation", "register");
					// Both the last known location and later changes are forwarded to
					// pushLocation.
					LocationManagerUtil.requestLocationUpdates(
						context, 5000L, 0L,
						new LocationManagerUtil.LocationListener()
						{
							@Override
							public void onLastKnownLocation(Location location) {
								Log.i("OnLocationChangeListener",
									"getLastKnownLocation");
								pushLocation(location);
							}

							@Override
							public void onLocationChanged(Location location) {
								Log.i("OnLocationChangeListener",
									"onLocationChanged");
								pushLocation(location);
							}

							@Override
							public void onStatusChanged(String provider,
														int status,
														Bundle extras)
							{
							}
						},
						true
					);
					Looper.loop();
				}
			}).start();
		}
		catch (Exception e) {
			Log.e("addLocationInfo", e.getMessage());
		}

		return true;
	}

	/**
	 * Same checks as OpenLocation_CenterPoint, with two differences: it records no pending
	 * permission action, and it starts a thread only when LocationManagerUtil reports it is not
	 * already listening.
	 */
	@JavascriptInterface
	public boolean OpenLocation_FollowFature() {
		String[] permissionList = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
		};
		// permission check
		if (!PermissionUtils
				.hasAllPermissions((Activity) context, permissionList)) {
			PermissionUtils.requestPermissions((Activity) context,
				PermissionUtils.requestCodeSecond, permissionList);
			return false;
		}
		if (!LocationManagerUtil.isProviderEnabled(context)) {
			LocationManagerUtil.openLocationSettings(context);
			return false;
		}

		// lanch GPS fresh
		PreferenceStore.putBoolean(context, "CircleShow", true);
		if (!LocationManagerUtil.isListening()) {
			try {
				new Thread(new Runnable()
				{
					@SuppressLint("MissingPermission")
					@Override
					public void run()
					{
						Looper.prepare();
						Log.e("OpenCircleLocation", "register");
						// This listener ignores every callback, so fixes from this registration
						// never reach pushLocation. The trailing true argument used in
						// OpenLocation_CenterPoint is absent.
						LocationManagerUtil.requestLocationUpdates(
							context, 5000L, 0L,
							new LocationManagerUtil.LocationListener()
							{
								@Override
								public void onLastKnownLocation(Location location) {
								}

								@Override
								public void onLocationChanged(Location location) {
								}

								@Override
								public void onStatusChanged(String provider,
															int status,
															Bundle extras)
								{
								}
							}
						);
						Looper.loop();
					}
				}).start();
			}
			catch (Exception e) {
				Log.e("addLocationInfo", e.getMessage());
			}
		}

		return true;
	}

	@JavascriptInterface
	public void CloseCircleLocation() {
		// Clearing the flag lets the next fix unregister updates in pushLocation when no GPS POI
		// is stored.
		PreferenceStore.putBoolean(context, "CircleShow", false);
	}

	@JavascriptInterface
	public boolean SetCircleShow(boolean b) {
		// Only the first call with true creates and registers the orientation listener; later
		// calls reuse it. A false value changes only the stored flag.
		if (b && azimuthListener == null) {
			SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
			Sensor magneticSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			azimuthListener = new AzimuthListener(context);
			sensorManager.registerListener(azimuthListener,
				magneticSensor, SensorManager.SENSOR_DELAY_UI);
		}

		return PreferenceStore.putBoolean(context, "CircleShow", b);
	}

	//添加位置到照片属性
	@JavascriptInterface
	public void isAddLocationForPhoto(boolean bool) {
		PreferenceStore.putBoolean(context, "isAddLocation", bool);
	}

	@JavascriptInterface
	public boolean GetCircleShow() {
		return PreferenceStore.getBoolean(context, "CircleShow");
	}

	@JavascriptInterface
	public boolean SetCircleRadius(String radius) {
		return PreferenceStore.putString(context, "CircleRadius", radius);
	}

	@JavascriptInterface
	public String GetCircleRadius() {
		// Returns the string "500" when no radius has been stored.
		return PreferenceStore.getString(context, "CircleRadius", "500");
	}

	@JavascriptInterface
	public boolean SetIsSkipIndex(boolean IsSkipIndex) {
		return PreferenceStore.putBoolean(context, "isSkipIndex", IsSkipIndex);
	}

	@JavascriptInterface
	public boolean GetIsSkipIndex() {
		return PreferenceStore.getBoolean(context, "isSkipIndex");
	}

	@JavascriptInterface
	public boolean SetFirstShowSkip(boolean IsSkipIndex) {
		return PreferenceStore.putBoolean(context, "FirstShowSkip", IsSkipIndex);
	}

	@JavascriptInterface
	public boolean GetFirstShowSkip() {
		// Defaults to true when the key has never been written.
		return PreferenceStore.getBoolean(context, "FirstShowSkip", true);
	}

	@JavascriptInterface
	public void BindByFinger() {
		// Fingerprint bind and login share code 501 and differ only in obj: "BIND" here, "LOGIN"
		// in LoginByFinger.
		Message message = Message.obtain();
		message.what = 501;
		message.obj = "BIND";
		AppConfig.handler.sendMessage(message);
	}

	@JavascriptInterface
	public void BindByQQ() {
		// Built with the application context. If QQ is not installed, a toast is shown and login
		// never starts.
		Tencent api =
			Tencent.createInstance(AppConfig.qqAppId,
				context.getApplicationContext());

		if (!api.isQQInstalled(context)) {
			Toast.makeText(context, "请先安装QQ", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// QqBindListener receives the result; LoginByQQ makes the same call with
			// QQLoginListener.
			api.login((Activity) context, "all", new QqBindListener());
		}
		catch (Exception e) {
			Toast.makeText(context, "QQ唤起失败", Toast.LENGTH_LONG).show();
		}
	}

	@JavascriptInterface
	public void BindByWX() {
		IWXAPI wxapi =
			WXAPIFactory.createWXAPI(context, AppConfig.wxAppId, true);
		if (!wxapi.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			// The app is registered before each request. The state value differs from LoginByWX's,
			// so the returned response can tell binding from login.
			wxapi.registerApp(AppConfig.wxAppId);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_微信绑定";
			wxapi.sendReq(req);
		}
		catch (Exception e) {
			Toast.makeText(context, "微信唤起失败", Toast.LENGTH_LONG).show();
		}
	}

	@JavascriptInterface
	public void LoginByFinger() {
		Message message = Message.obtain();
		message.what = 501;
		message.obj = "LOGIN";
		AppConfig.handler.sendMessage(message);
	}

	@JavascriptInterface
	public void LoginByQQ() {
		Tencent api =
			Tencent.createInstance(AppConfig.qqAppId,
				context.getApplicationContext());

		if (!api.isQQInstalled(context)) {
			Toast.makeText(context, "请先安装QQ", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			api.login((Activity) context, "all", new QQLoginListener());
		}
		catch (Exception e) {
			Toast.makeText(context,
				"QQ唤起失败-" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@JavascriptInterface
	public void LoginByWX() {
		IWXAPI wxapi =
			WXAPIFactory.createWXAPI(context, AppConfig.wxAppId, true);
		if (!wxapi.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			wxapi.registerApp(AppConfig.wxAppId);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_微信登录";
			wxapi.sendReq(req);
		}
		catch (Exception e) {
			Toast.makeText(context,
				"微信唤起失败-" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@JavascriptInterface
	public void SetSwipeRefreshLayout(boolean value) {
		Message message = new Message();
		boolean sub = context instanceof SubWebViewActivity; // the sub screen switches its own on 203
		// value is boxed into obj as a Boolean.
		message.what = sub ? 203 : 202;
		message.obj = value;
		(sub ? GlobarVar.handler : AppConfig.handler).sendMessage(message);
	}

	@JavascriptInterface
	public void OpenNavigationForBaidu(String url) {

		Uri turi = null;
		try {
			turi = Uri.parse(url);
			Intent intent = new Intent();
			// Explicit VIEW intent on the parsed URI. If no app handles it, startActivity throws
			// and the toast below is shown.
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setData(turi);
			context.startActivity(intent); // 启动调用
		}
		catch (Exception e) {
			Toast.makeText(context, "请先安装百度地图", Toast.LENGTH_LONG).show();
		}
	}

	@JavascriptInterface
	public void OpenNavigationForGaode(String url) {

		Uri turi = null;
		try {
			turi = Uri.parse(url);
			// Unlike OpenNavigationForBaidu, no action is set; only the default category and the
			// URI data are added.
			Intent intent = new Intent();
			// 指定category
			intent.addCategory("android.intent.category.DEFAULT");
			// 设置调用Uri
			intent.setData(turi);
			context.startActivity(intent); // 启动调用
		}
		catch (Exception e) {
			Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_LONG).show();
		}
	}

	@JavascriptInterface
	public void webViewBack() {
		Message message = new Message();
		message.what = 304;
		AppConfig.handler.sendMessage(message);
	}

	@JavascriptInterface
	public void clearWebViewPage(int pid) {
		Message message = new Message();
		message.what = 305;
		// The page id travels in arg1 of message 305.
		message.arg1 = pid;
		AppConfig.handler.sendMessage(message);
	}

	@JavascriptInterface
	public String getResVerCode() {
		String result = "";
		try {
			// Parses the JSON stored under "resversion". A missing or malformed value throws and
			// the result is "-1"; a resVerCode of 12 gives "12".
			ResVersionInfo r = JsonUtils.
				fromJson(PreferenceStore.
					getString(context, "resversion"), ResVersionInfo.class);
			result = "" + r.resVerCode;

		}
		catch (Exception e) {
			result = "-1";
			Log.e("getResVerCode", e.getMessage());
		}

		return result;
	}

	@JavascriptInterface
	public String getVersionName() {
		try {
			String pkName = context.getPackageName();
			// "" is returned only when the package lookup fails.
			String versionName =
				context.getPackageManager().getPackageInfo(pkName, 0).versionName;
			return versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e("VersionInfo", "Exception:" + e.getMessage());
			e.printStackTrace();
		}

		return "";
	}

	@JavascriptInterface
	public String getVersionCode() {
		try {
			String pkName = context.getPackageName();
			int versionCode =
				context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			// The int code is returned as text, so 42 becomes "42".
			return versionCode + "";
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e("VersionInfo", "Exception:" + e.getMessage());
			e.printStackTrace();
		}

		return "";
	}

	//判断GPS是否开启，同时打开Permission
	@JavascriptInterface
	public boolean hasOpenGps() {
		// Passes an empty action, so "" is what gets recorded as the pending permission action.
		return hasOpenGps("");
	}

	//判断GPS是否开启
	@JavascriptInterface
	public boolean hasOpenGps(String action) {
		String[] permissionList = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
		};
		// permission check
		if (!PermissionUtils.hasAllPermissions(
				(Activity) context, permissionList)) {
			// Stores the caller's action before requesting permission, as OpenLocation_CenterPoint
			// does with "CenterPoint".
			PreferenceStore.putString(
				context, "Permission_Location_Action", action);
			PermissionUtils.requestPermissions(
				(Activity) context,
				PermissionUtils.requestCodeSecond,
				permissionList);

			return false;
		}

		try {
			// getInstance receives the activity before the static check below. Any exception shows
			// a toast and reports false.
			LocationUtils.getInstance((Activity) context);
			return LocationUtils.isGpsEnabled();
		} catch (Exception e) {
			Toast.makeText(context, "判断GPS是否开启出错", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	@JavascriptInterface
	public void isOpenGPS() {
		try{
			LocationUtils.getInstance(
				(Activity) context);
			LocationUtils.showGpsDisabledDialog();
		}
		catch (Exception e) {
			Toast.makeText(context, "GPS打开失败", Toast.LENGTH_LONG).show();
		}
	}

	//获取GPS坐标
	@JavascriptInterface
	public String LocationCenter() {
		// Returns "lat;lon" from the last known location. Returns null when permission is missing,
		// when GPS is off (after the dialog is shown) or when no last location exists. Returns ""
		// when an exception occurs.
		String[] permissionList = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
		};

		// permission check
		if (!PermissionUtils.hasAllPermissions(
				(Activity) context, permissionList)) {
			PermissionUtils.requestPermissions(
				(Activity) context,
				PermissionUtils.requestCodeSecond,
				permissionList);
			return null;
		}

		try {
			LocationUtils.getInstance((Activity) context);
			if (!LocationUtils.isGpsEnabled()) {
				LocationUtils.showGpsDisabledDialog();
			} else {
				Location mLocation = LocationUtils.fetchLastLocation();
				if (mLocation != null) {
					return mLocation.getLatitude() + ";" +
						mLocation.getLongitude();
				}
			}
		}
		catch (Exception e) {
			Toast.makeText(context, "GPS坐标获取失败", Toast.LENGTH_LONG).show();
			return "";
		}

		return null;
	}

	//显示Toast
	@JavascriptInterface
	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
