/*
 * Bridges a WebView page to native Android code: the page calls these @JavascriptInterface
 * methods, and each one either returns a value to the page or changes static state in GlobarVar.
 * Feature data comes in as JSON through setFeatureSource and is parsed into GlobarVar.sFeatures,
 * while a filtered list of visible points is kept in GlobarVar.pois_show. The edit methods keep
 * both lists and GlobarVar.ExtendPoi in step, and filterPoints and the get methods serialize them
 * back to the page. Per-user settings live in SharedPreferences files named by user id, and
 * SetMapUserInfo sets that id in GlobarVar.UserID for the circle methods and the location thread.
 * Other methods start WeChat or QQ login, external map apps, GPS dialogs and file downloads.
 */
package com.melrovo.ldmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melrovo.Util.FileDownloader;
import com.melrovo.Util.ImageUtil;
import com.melrovo.common.GlobarVar;
import com.melrovo.common.UtilClass;
import com.melrovo.entity.FeatureGeometry;
import com.melrovo.entity.GeoPoint;
import com.melrovo.entity.GeoPolygon;
import com.melrovo.entity.GeoPolyline;
import com.melrovo.entity.LdPoint;
import com.melrovo.ldmap.QQ.QQLoginListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import app.files.CoordinateTransform;
import app.files.LocationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptinterface {
    /**
     * The login and GPS methods cast this to Activity, so it must be an Activity for those calls,
     * and the background location thread also keeps using it.
     */
    Context context;
    /**
     * Counts SetCircleThread calls so that only the first call, when the count reaches 1, starts
     * the location thread; nothing in this class ever lowers it, so later calls only increment it.
     */
    public static int threadCount=0;
    public JavaScriptinterface(Context c) {
        context = c;
    }
    @JavascriptInterface
    public void showToast(String str){
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void log(String tag,String message){
        Log.i(tag,message);
    }


    /**
     * True only on API level 19 exactly, not on any later version.
     */
    @JavascriptInterface
    public boolean isAndroid_KITKAT(){
        return android.os.Build.VERSION.SDK_INT==19;
    }

    @JavascriptInterface
    public String getVersionName() {
        // Stays an empty string if the package lookup throws, so the page gets "" rather than an
        // error.
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VersionInfo", "Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return version;
    }

    @JavascriptInterface
    public String getVersionCode() {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // The int versionCode becomes a string by concatenation with "", e.g. 42 becomes "42";
            // the result is "" if the lookup fails.
            version = info.versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VersionInfo", "Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return version;
    }
    @JavascriptInterface
    public String getResVerCode() {
        return GlobarVar.ResVerCode;
    }

    @JavascriptInterface
    public void delTempImage(String filename){
        // Only names containing "Ldmap_" are considered, so other files in the image directory are
        // never deleted through this method.
        if(filename.contains("Ldmap_")) {
            String file_path = ImageUtil.getDirPath() + "/" + filename;
            try {
                File delimg = new File(file_path);
                // The trailing separator makes the prefix test below reject a sibling directory
                // whose name merely starts with the same text.
                String dirPath = new File(ImageUtil.getDirPath()).getCanonicalPath() + File.separator;
                // Comparing canonical paths rejects names such as "Ldmap_/../x" that would resolve
                // outside the image directory.
                if (!delimg.getCanonicalPath().startsWith(dirPath)) {
                    return;
                }
                if (delimg.isFile() && delimg.exists()) {
                    delimg.delete();
                }
            } catch (Exception e) {
                // Any failure is only logged, and the page receives no error.
                Log.d("delimg", "img delete error-" + file_path);
            }
        }
    }

    @JavascriptInterface
    public void setShowGroups( String[] groups){
        // The stored groups, layers and feature filters are read again when setFeatureSource
        // rebuilds pois_show; setting them alone does not refresh the visible list.
        GlobarVar.pois_groups=groups;
    }
    @JavascriptInterface
    public void setShowLayers( String[] layers){
        GlobarVar.pois_layers=layers;
    }
    @JavascriptInterface
    public void setShowFilterFeature( String[] filters_feature){
        GlobarVar.filters_feature=filters_feature;
    }
    @JavascriptInterface
    public void setSearchFeature( String feature_id){
        GlobarVar.ExtendPoiID =feature_id;
    }
    @JavascriptInterface
    public void setNewFeature( String json_data){
        Gson gson = new Gson();
        GeoPoint point=gson.fromJson(json_data,GeoPoint.class);

        GlobarVar.ExtendPoiID =point.feature_id;

        if(GlobarVar.sFeatures!=null&&GlobarVar.sFeatures.point!=null){
            GlobarVar.sFeatures.point.add(point);
        }
    }
    @JavascriptInterface
    public void setMoveFeature( String feature_id, float x,float y){
        // ExtendPoiID is updated even when no feature lists are loaded and the method returns
        // early.
        GlobarVar.ExtendPoiID =feature_id;
        if(GlobarVar.sFeatures==null||GlobarVar.sFeatures.point==null||GlobarVar.pois_show==null) return;
        int i;
        for (i=0;i<GlobarVar.sFeatures.point.size();i++) {
            GeoPoint poi = GlobarVar.sFeatures.point.get(i);
            // A null or empty id matches nothing, so in that case only ExtendPoiID changes;
            // otherwise the first match in each list gets the new coordinates.
            if (feature_id != null && !feature_id.equals("") && poi.feature_id.equals(feature_id)) {;
                poi.x=x;
                poi.y=y;
                break;
            }
        }
        for (i=0;i<GlobarVar.pois_show.size();i++) {
            GeoPoint poi = GlobarVar.pois_show.get(i);
            if (feature_id != null && !feature_id.equals("") && poi.feature_id.equals(feature_id)) {;
                poi.x=x;
                poi.y=y;
                // A clone of the moved visible entry is kept in ExtendPoi.
                GlobarVar.ExtendPoi=poi.clone();
                break;
            }
        }
    }
    @JavascriptInterface
    public void setDeleteFeature( String feature_id){
        try {
            int i;
            for (i=0;i<GlobarVar.sFeatures.point.size();i++){
                GeoPoint poi= GlobarVar.sFeatures.point.get(i);
                if(poi.feature_id.equals(feature_id)){
                    // Breaking right after the removal stops the index loop from running on over a
                    // list that has just shifted, so only the first match is removed.
                    GlobarVar.sFeatures.point.remove(poi);
                    break;
                }
            }
            for (i=0;i<GlobarVar.pois_show.size();i++) {
                GeoPoint poi = GlobarVar.pois_show.get(i);
                if(poi.feature_id.equals(feature_id)){
                    GlobarVar.pois_show.remove(poi);
                    break;
                }
            }
            if(GlobarVar.ExtendPoi!=null&&GlobarVar.ExtendPoi.feature_id.equals(feature_id)){
                GlobarVar.ExtendPoi=null;
            }
        }catch(Exception ex){
            Log.e("","setDeleteFeature:"+ex.getMessage());
        }
    }
    @JavascriptInterface
    public void setDeleteFeature( String feature_type, String feature_id){
        try {
            int i;
            if(feature_type.equals("point")) {
                for (i = 0; i < GlobarVar.sFeatures.point.size(); i++) {
                    GeoPoint poi = GlobarVar.sFeatures.point.get(i);
                    if (poi.feature_id.equals(feature_id)) {
                        GlobarVar.sFeatures.point.remove(poi);
                        break;
                    }
                }
                for (i = 0; i < GlobarVar.pois_show.size(); i++) {
                    GeoPoint poi = GlobarVar.pois_show.get(i);
                    if (poi.feature_id.equals(feature_id)) {
                        GlobarVar.pois_show.remove(poi);
                        break;
                    }
                }
                if (GlobarVar.ExtendPoi != null && GlobarVar.ExtendPoi.feature_id.equals(feature_id)) {
                    GlobarVar.ExtendPoi = null;
                }
            }
            if(feature_type.equals("polyline")) {
                for (i = 0; i < GlobarVar.sFeatures.polyline.size(); i++) {
                    GeoPolyline poi = GlobarVar.sFeatures.polyline.get(i);
                    if (poi.feature_id.equals(feature_id)) {
                        GlobarVar.sFeatures.polyline.remove(poi);
                        break;
                    }
                }
            }
            if(feature_type.equals("polygon")) {
                for (i = 0; i < GlobarVar.sFeatures.polygon.size(); i++) {
                    GeoPolygon poi = GlobarVar.sFeatures.polygon.get(i);
                    if (poi.feature_id.equals(feature_id)) {
                        GlobarVar.sFeatures.polygon.remove(poi);
                        break;
                    }
                }
            }
        }catch(Exception ex){
            Log.e("","setDeleteFeature:"+ex.getMessage());
        }
    }
    @JavascriptInterface
    public String filterPoints( String zoom,float x1,float y1,float x2,float y2){
        List<GeoPoint> pois= null;
        GeoTools geotools=new GeoTools();

        long startTime = System.currentTimeMillis();   //获取开始时间
        pois=geotools.pointFilter(GlobarVar.pois_show, zoom, x1, y1, x2, y2);
        long endTime = System.currentTimeMillis(); //获取结束时间
        System.out.println("pointFilter 程序运行时间：" + (endTime - startTime) + "ms");    //输出程序运行时间

        Gson gs=new Gson();
        String results=gs.toJson(pois);
        return results;
    }
    @JavascriptInterface
    public void setFeatureSource(String pois_json) {
        // Both branches clear the old data first, so an empty string simply leaves both lists
        // null.
        if (pois_json.equals("")) {
            clearFeatureSource();
        } else {
            clearFeatureSource();
            GeoTools geotools=new GeoTools();
            try {
                long startTime = System.currentTimeMillis();   //获取开始时间
                // sFeatures is parsed first, then pois_show is computed by
                // GeoTools.setPointsVisable from the stored group, layer and feature filters. An
                // exception in either step is only logged and leaves pois_show null.
                GlobarVar.sFeatures= geotools.getFeatureFromJson(pois_json);
                long endTime = System.currentTimeMillis(); //获取结束时间
                System.out.println("getFeatureFromJson 程序运行时间：" + (endTime - startTime) + "ms");    //输出程序运行时间

                GlobarVar.pois_show=geotools.setPointsVisable(GlobarVar.pois_groups,GlobarVar.pois_layers,GlobarVar.filters_feature);
                long endTime2 = System.currentTimeMillis(); //获取结束时间
                System.out.println("setPointsVisable 程序运行时间：" + (endTime2 - endTime) + "ms");    //输出程序运行时间
            } catch (Exception ex) {
                Log.e("", "setFeatureSource:" + ex.getMessage());
            }
        }
    }
    @JavascriptInterface
    public void clearFeatureSource() {
        // Only the two feature lists are dropped; the stored filters, ExtendPoi and ExtendPoiID
        // keep their values.
        GlobarVar.sFeatures=null;
        GlobarVar.pois_show=null;
    }
    @JavascriptInterface
    public void setPointsVisable( String[] groups, String[] layers,String[] filter_feature){
        GeoTools geotools=new GeoTools();
        GlobarVar.pois_show=geotools.setPointsVisable(groups,layers,filter_feature);
    }
    @JavascriptInterface
    public void setNewFeatureID( String feature_id, String x, String y){
        // A non-empty id is only recorded. An empty id makes GeoTools.findNewFeature look up a
        // point from the x and y strings, and both that point and its id become the new feature.
        if(!feature_id.equals(""))
            GlobarVar.ExtendPoiID=feature_id;
        else {

            GeoTools geoTools=new GeoTools();
            GeoPoint point=geoTools.findNewFeature(x,y);

            GlobarVar.ExtendPoiID =point.feature_id;
            GlobarVar.newFeature=point;
        }
    }

    @JavascriptInterface
    public void setMoveFeatureID( String feature_id){
        GlobarVar.move_poi=feature_id;
    }

    @JavascriptInterface
    public void updatePointGeometry(String feature_id, String x, String y){
        GeoTools geotools=new GeoTools();
        // The coordinates stay strings here and are passed to GeoTools without being parsed.
        geotools.updatePointGeometry(feature_id,x,y);
    }
    @JavascriptInterface
    public String refreshGeoPoint( String zoom, String x1, String x2, String y1, String y2){

        List<GeoPoint> pois= null;
        Map<String, String> filter = new HashMap<>();
        filter.put("zoom",zoom);
        filter.put("bx1",x1);
        filter.put("bx2",x2);
        filter.put("by1",y1);
        filter.put("by2",y2);

        GeoTools geotools=new GeoTools();

        Gson gs=new Gson();
        String results=gs.toJson(pois);
        return results;
    }
    @JavascriptInterface
    public String getPolyline(){
        // Returns "{}" when nothing is loaded but a JSON array once features are loaded, so the
        // page must accept both shapes.
        if(GlobarVar.sFeatures==null)return "{}";
        Gson gs=new Gson();
        String json=gs.toJson(GlobarVar.sFeatures.polyline);
        return json;
    }
    @JavascriptInterface
    public String getPolygon(){
        // Same "{}" fallback as getPolyline.
        if(GlobarVar.sFeatures==null)return "{}";
        Gson gs=new Gson();
        String json=gs.toJson(GlobarVar.sFeatures.polygon);
        return json;
    }
    @JavascriptInterface
    public String getAllPoints(){
        if(GlobarVar.sFeatures==null)return "{}";
        List<LdPoint>points=new ArrayList<LdPoint>();
        FeatureGeometry features=GlobarVar.sFeatures;
        {
            int i;
            for (i = 0; i < features.point.size(); i++) {
                GeoPoint poi = features.point.get(i);
                LdPoint point=new LdPoint(poi.x,poi.y);
                points.add(point);
            }
        }{
            int k;
            for (k = 0; k < features.polyline.size(); k++) {
                GeoPolyline line = features.polyline.get(k);
                points.addAll(line.geometry);
            }
        }{
            int m;
            for (m = 0; m < features.polygon.size(); m++) {
                GeoPolygon area = features.polygon.get(m);
                points.addAll(area.geometry);
            }
        }
        Gson gs=new Gson();
        String json=gs.toJson(points);
        return json;
    }
    @JavascriptInterface
    public void LoginByWX(){
        if(!UtilClass.isOtherAppAvailable(context,"com.tencent.mm")){
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
        }else {
            try {
                IWXAPI api = WXAPIFactory.createWXAPI(context, GlobarVar.WECHAT_APP_ID, true);
                // The app id is registered with the SDK before the authorization request is sent.
                // The request asks for the snsapi_userinfo scope.
                api.registerApp(GlobarVar.WECHAT_APP_ID);

                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_微信登录";

                api.sendReq(req);
            }catch(Exception ex){
                Toast.makeText(context, "微信唤起失败-"+ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    @JavascriptInterface
    public void LoginByQQ(){
        if(!UtilClass.isOtherAppAvailable(context,"com.tencent.qqlite")&&
                !UtilClass.isOtherAppAvailable(context,"com.tencent.mobileqq")){
            Toast.makeText(context, "请先安装QQ", Toast.LENGTH_LONG).show();
        }else {
            try {
                Tencent mTencent = Tencent.createInstance(GlobarVar.QQ_APP_ID, context.getApplicationContext());
                mTencent.login((Activity) context, "all", new QQLoginListener());
            }catch(Exception ex){
                Toast.makeText(context, "QQ唤起失败-"+ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    @JavascriptInterface
    public void isOpenGPS(){
        // LocationUtils is initialized with the Activity before its static methods are used, and
        // the same getInstance call comes before every LocationUtils use below.
        LocationUtils.getInstance((Activity) context);
        LocationUtils.showGpsDisabledDialog();
    }
    @JavascriptInterface
    public boolean hasOpenGps(){
        LocationUtils.getInstance((Activity) context);
        return LocationUtils.isGpsEnabled();
    }
    @JavascriptInterface
    public String LocationCenter(){
        String s;
        LocationUtils.getInstance((Activity) context);
        Location lc = LocationUtils.fetchLastLocation();
        if(lc==null)s=null;
        else{
            double lat = lc.getLatitude();
            double lng = lc.getLongitude();
            s=lat+";"+lng;

        }
        return s;
    }
    @JavascriptInterface
    public boolean isGPSPoi(String userId,String mapId,String featureId){
        boolean result=false;
        try{
            SharedPreferences acqdataFolderStorage = context.getSharedPreferences(userId, 0);
            String GPSPoi=acqdataFolderStorage.getString(mapId, "");
            if(GPSPoi.equals(featureId)){
                result=true;
            }
        }
        catch(Exception ex){

        }
        return result;
    }
    @JavascriptInterface
    public boolean AddGPSPoi(String userId, String mapId, String featureId){
        boolean result=false;
        try{
            SharedPreferences acqdataFolderStorage = context.getSharedPreferences(userId, 0);
            acqdataFolderStorage.edit().putString(mapId, featureId).commit();
            result=true;
        }
        catch(Exception ex){
        }
        return result;
    }
    @JavascriptInterface
    public boolean RemoveGPSPoi(String userId,String mapId, String featureId){
        boolean result=false;
        try{
            SharedPreferences acqdataFolderStorage = context.getSharedPreferences(userId, 0);
            acqdataFolderStorage.edit().putString(mapId, "").commit();
            result=true;
        }
        catch(Exception ex){
        }
        return result;
    }
    @JavascriptInterface
    public String GetCircleRadius(){
        String radius="";
        try{
            SharedPreferences acqdataFolderStorage = context.getSharedPreferences(GlobarVar.UserID, 0);
            radius=acqdataFolderStorage.getString("CircleRadius","");
            if(radius==null||radius.equals(""))radius="500";
        }
        catch(Exception ex){
            radius="500";
        }
        return radius;
    }
    @JavascriptInterface
    public boolean SetCircleRadius(String radius){
        boolean result=false;
        try{
            SharedPreferences acqdataFolderStorage = context.getSharedPreferences(GlobarVar.UserID, 0);
            acqdataFolderStorage.edit().putString("CircleRadius", radius).commit();
            result=true;
        }
        catch(Exception ex){
        }
        return result;
    }
    @JavascriptInterface
    public boolean SetCircleShow(boolean show){
        boolean result=false;
        try{
            SharedPreferences acqdataFolderStorage = context.getSharedPreferences(GlobarVar.UserID, 0);
            acqdataFolderStorage.edit().putBoolean("CircleShow", show).commit();
            result=true;
        }
        catch(Exception ex){
        }
        return result;
    }
    @JavascriptInterface
    public boolean GetCircleShow(){
        boolean result=false;
        try{
            if(!hasOpenGps()){
                SetCircleShow(false);
            }
            SharedPreferences acqdataFolderStorage = context.getSharedPreferences(GlobarVar.UserID, 0);
            result=acqdataFolderStorage.getBoolean("CircleShow",false);
        }
        catch(Exception ex){
        }
        return result;
    }
    @JavascriptInterface
    public void SetCircleThread(){
        threadCount++;
        if(threadCount==1) {
            // Every 10 seconds push the current location to the map page while the circle is shown
            Thread NewThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // An interrupt is only printed, and the loop goes on to the next tick.
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A tick does nothing unless a user id is set and the current URL is one
                        // of the two mobile map pages.
                        if(!"".equals(GlobarVar.UserID)&&(GlobarVar.URL.contains("mobile/index.html")||GlobarVar.URL.contains("mobile/map.html"))) {
                            SharedPreferences acqdataFolderStorage = context.getSharedPreferences(GlobarVar.UserID, 0);
                            // Reads the flag from preferences on every tick, so SetCircleShow
                            // takes effect within about 10 seconds without restarting the thread.
                            boolean showCircle = acqdataFolderStorage.getBoolean("CircleShow", false);
                            if (!showCircle) {
                                continue;
                            }
                            String res = LocationCenter();
                            Log.i("location",res);
                            if (res != null && !"".equals(res)) {
                                // WebView scripts must run on the UI thread, so the script string
                                // is posted to GlobarVar.handler with what set to 301. The script
                                // only calls setLocationCenter if the page defines center_circle.
                                Message msg = Message.obtain(GlobarVar.handler,
                                        301, "javascript:if(center_circle!=undefined ){setLocationCenter('" + res + "')}");
                                msg.sendToTarget();
                            }
                        }
                    }
                }
            });
            NewThread.start();
        }
    }
    @JavascriptInterface
    public boolean SetMapUserInfo(String userId,String mapId,int map_owenr_level) {
        boolean result=false;
        try{
            GlobarVar.UserID=userId;
            GlobarVar.MapID=mapId;
            if (map_owenr_level == 0) {
                SharedPreferences acqdataFolderStorage = context.getSharedPreferences(userId, 0);
                acqdataFolderStorage.edit().putString(mapId, "").commit();
            }
            result=true;
        }
        catch(Exception ex){
        }
        return result;
    }
    @JavascriptInterface
    public void OpenNavigation(String title,String content,double x,double y){
        String url = "";
        if(!UtilClass.isOtherAppAvailable(context,"com.baidu.BaiduMap")){
            if(!UtilClass.isOtherAppAvailable(context,"com.autonavi.minimap")){
                Toast.makeText(context, "请先安装百度地图或高德地图", Toast.LENGTH_LONG).show();
                return;
            }else{
                // android 高德地图客户端
                double[] baiduToGoogle = CoordinateTransform.bd09_To_Gcj02(x,y);
                Log.i("", "lat=" + baiduToGoogle[0] + "&lon=" + baiduToGoogle[1]);

                url ="androidamap://viewMap?sourceApplication=ldmap&poiname="+Uri.encode(title)+"&lat="
                        + baiduToGoogle[0]+"&lon=" + baiduToGoogle[1]+"&dev=0";
            }
        }else{
            // android 百度地图客户端
            url = "baidumap://map/marker?location="+x+","+y+"&title="+Uri.encode(title)+"&content="+Uri.encode(content)+"&output=html";
        }
        // Both branches end here with a VIEW intent on the built URI, and the installed app that
        // handles that scheme opens it.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        context.startActivity(intent);
    }
    @JavascriptInterface
    public void OpenNavigationForBaidu(String urlStr){
        if(!UtilClass.isOtherAppAvailable(context,"com.baidu.BaiduMap")) {
            Toast.makeText(context, "请先安装百度地图", Toast.LENGTH_LONG).show();
        }else{
            Uri uri = Uri.parse(urlStr);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }
    @JavascriptInterface
    public void OpenNavigationForGaode(String urlStr){
        if(!UtilClass.isOtherAppAvailable(context,"com.autonavi.minimap")){
            Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_LONG).show();
        }else{
            Uri uri = Uri.parse(urlStr);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }
    @JavascriptInterface
    public void DownloadFile(String urlStr,String filename){
        // An empty URL is ignored. The file is saved under the subfolder path
        // melrovo/ldmap/download/ with the name the page supplies, and that path is passed to
        // FileDownloader.
        if(!urlStr.isEmpty()) {
            FileDownloader fileDownloader = new FileDownloader();
            fileDownloader.downlaodFile(context, urlStr, "melrovo/ldmap/download/", filename);
        }
    }
}
