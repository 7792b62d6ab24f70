/*
 * Holds process-wide static state shared by the map pages: the parsed feature set, highlight,
 * search and edit references, filter arrays, server URLs, web views and session values. onCreate
 * starts X5 web core setup through QbSdk and caches this app's PackageInfo. GeoTools and other
 * classes read and rewrite these statics directly, so their values depend on call order, and
 * nothing synchronizes access.
 */
package com.melrovo.common;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.melrovo.entity.FeatureGeometry;
import com.melrovo.entity.GeoPoint;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

public class GlobarVar extends Application {
	
	//所有要素
	public static FeatureGeometry sFeatures=null;
	//当前要素
    public static GeoPoint ExtendPoi = null;
    //需要高亮要素
    public static String ExtendPoiID="";
    //搜索到的要素
	public static GeoPoint searchFeature=null;
    //新建要素
	public static GeoPoint newFeature=null;
	//要素坐标移动
	public static String move_poi="";
	//搜索要素坐标
	public static String search_poi="";
	//添加要素坐标
	public static String new_poi="";
	//随中心点显示的要素
	public static List<GeoPoint> pois_show = new ArrayList<GeoPoint>();
	public static List<GeoPoint> pois_hide = new ArrayList<GeoPoint>();
	//要素组
	public static String[] pois_groups = null;
	//要素图层
	public static String[] pois_layers = null;
	//要素 id
	public static String[] filters_feature = null;
	
	/**
	 * BaseUrl and ServiceUrl are built from BaseHost once at class init, so reassigning BaseHost
	 * later does not update them. The "ldmap.host" system property sets BaseHost.
	 */
	public static String BaseHost=System.getProperty("ldmap.host", "https://www.mapservice.example");
	public static String BaseUrl=BaseHost+"/android/mobile/";
	public static String ServiceUrl = BaseHost+"/service/";
	public static String Cookies="";
	
	/**
	 * 微信分享接口的app_id
	 */
	public static String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
	/**
	 * 腾讯 分享接口的 app_id
	 */
	public static String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	
	public static Activity MainApp=null;
	public static WebView webView=null;
	public static String MapID="";
	public static String UserID="";
	public static String URL="";
	public static String ResVerCode="";
	//地图和分支页面的消息处理
	public static MessageHandler handler=null;
	public static WebView subWebView=null;
	public static String refreshUrl="";
	public static ProgressDialog progressDialog=null;
	public static PackageInfo packageInfo=null;
	//按页面类型分组的地址
	public static String[] homeUrls={BaseUrl+"index.html"};
	public static String[] mapUrls={BaseUrl+"map.html", BaseUrl+"map_work.html"};
	public static String[] mainPageUrls={BaseUrl+"index.html", BaseUrl+"map.html", BaseUrl+"map_work.html"};
	public static String[] refreshableUrls={BaseUrl+"index.html", BaseUrl+"maps.html", BaseUrl+"maps_favorite.html"};
		
	@Override
	public void onCreate() {
		super.onCreate();
		
		//初始化x5内核
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean arg0) {
				//x5內核初始化完成的回调，为true表示x5内核加载成功
				Log.d("app", " onViewInitFinished is " +arg0);
			}
			@Override
			public void onCoreInitFinished() {
			}
		};
		// Setup is started with the application context, and its result is only logged; nothing in
		// onCreate waits for it.
		QbSdk.initX5Environment(getApplicationContext(), cb);
		try {
			// packageInfo stays null if the lookup fails, so readers must allow for null.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("app", "" + e.getMessage());
		}
	}
	
	
}
