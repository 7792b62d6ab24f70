/*
 * Serves a web view's feature request by fetching the feature JSON, parsing it, and answering with
 * a copy in which only the visible, non-overlapping points remain. pointIntercept drives this: it
 * stores the parsed set in GlobarVar.sFeatures, builds GlobarVar.pois_show with setPointsVisable,
 * then thins that with pointFilter, whose zoom-dependent spacing from getOverLength drops points
 * too near ones already kept. The other methods look up, move or delete points in the shared
 * sFeatures and pois_show lists, so they rely on pointIntercept having run first. All state lives
 * in GlobarVar statics with no locking.
 */
package com.melrovo.ldmap;

import android.util.Log;

import com.google.gson.Gson;
import com.melrovo.common.GlobarVar;
import com.melrovo.common.UtilClass;
import com.melrovo.entity.FeatureGeometry;
import com.melrovo.entity.GeoPoint;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeoTools {
	
	private String TAG = "GeoTools";	
	
	/**
	 * Returns null on a non-200 status or on any exception, in which case the web view gets no
	 * substitute response; cookStr is sent as the Cookie header.
	 */
	public WebResourceResponse pointIntercept(String requestUrl,String cookStr) {
        WebResourceResponse response=null;
        try {         	
        	URL url = new URL(requestUrl);
        	HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        	//设置连接超时时间
        	urlConn.setConnectTimeout(5000);
        	//设置从主机读取数据超时
        	urlConn.setReadTimeout(5000);
            //是否使用缓存
            urlConn.setUseCaches(true);
            //设置为Get请求
            urlConn.setRequestProperty("Cookie", cookStr);
            urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("Content-Type", "application/json");
            urlConn.addRequestProperty("Connection", "Keep-Alive");
            //开始连接请求
            urlConn.connect();
            // Only status 200 builds a response; any other code leaves response null.
            if (urlConn.getResponseCode() == 200) {
            	String encoding;
                // The Content-Encoding header value is used when present, otherwise the device's
                // default charset name, and that string becomes the response's encoding.
                if (urlConn.getContentEncoding() != null) {
                  encoding = urlConn.getContentEncoding();
                } else {
                  Charset defaultCharset = Charset.defaultCharset();
                  encoding = defaultCharset.displayName();
                }
                String mime = urlConn.getContentType();
                
                InputStream responseStream = urlConn.getInputStream();
                // The whole body is buffered in memory and passed through UtilClass.uncompress to
                // get the text parsed below.
                byte[] instr = UtilClass.streamToByte(responseStream);
                InputStream inputStream = new ByteArrayInputStream(instr);
                String result = UtilClass.uncompress(inputStream);
                
                //坐标要素集合
                GlobarVar.sFeatures=getFeatureFromJson(result);
                //对坐标要素过滤
                Map<String, String> filter = UtilClass.urlSplit(requestUrl);
                // Polylines and polygons are copied through unchanged; only points are filtered
                // and thinned.
                FeatureGeometry features_res=new FeatureGeometry();
                // The visible points of the fresh features; this also sets ExtendPoi and clears
                // ExtendPoiID before pointFilter runs.
                GlobarVar.pois_show=setPointsVisable(GlobarVar.pois_groups, GlobarVar.pois_layers, GlobarVar.filters_feature);
                // "zoom" must be an integer string or parseInt throws and the request returns null.
                features_res.point=pointFilter(GlobarVar.pois_show,filter.get("zoom"),-200,-200,200,200);
                features_res.polyline=GlobarVar.sFeatures.polyline;
                features_res.polygon=GlobarVar.sFeatures.polygon;
                // The body handed back is the re-serialized filtered set in the default charset,
                // while the mime type still comes from the server.
                inputStream = new ByteArrayInputStream(features_res.toJson().getBytes());
                response = new WebResourceResponse(mime, encoding, inputStream);
            }else {
              Log.e(TAG, "Get方式请求失败");
            }
            //关闭连接
            urlConn.disconnect();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return response;
	}
	
	/**
	 * Gson returns null for empty input, which would leave sFeatures null and make pointIntercept
	 * fail in setPointsVisable and return null.
	 */
	public FeatureGeometry getFeatureFromJson(String jsondata){
		
		Gson gson=new Gson();
		FeatureGeometry features=gson.fromJson(jsondata, FeatureGeometry.class);
		return features;
		
	}
	
	/**
	 * Produces the same JSON as calling toJson on the argument.
	 */
	public String getJsonFromFeature(FeatureGeometry sFeatures){
		
		Gson gson=new Gson();
		String res=gson.toJson(sFeatures, FeatureGeometry.class);
		return res;
		
	}
	
	/**
	 * Works on clones, so later edits to sFeatures do not change the returned list. A point passes
	 * only if every non-null array accepts it through UtilClass.useLoop; layers are matched on
	 * "layer_id|state_id", so layer "A" with state 3 gives "A|3". ExtendPoi is searched among all
	 * points, including filtered-out ones, and ExtendPoiID is cleared afterwards, so a highlight
	 * request is applied once.
	 */
	public List<GeoPoint> setPointsVisable(String[] groups,String[] layers,String[] filter_features){
		
		List<GeoPoint> show_pois = new ArrayList<GeoPoint>();
		// Reset first so a highlight from an earlier call cannot survive when the id no longer
		// matches.
		GlobarVar.ExtendPoi=null;
		for (int i=0;i<GlobarVar.sFeatures.point.size();i++){
			GeoPoint poi=GlobarVar.sFeatures.point.get(i).clone();
			if ((groups == null || UtilClass.useLoop(groups, poi.group_id))
					&& (layers == null || UtilClass.useLoop(layers, poi.point_style.layer_id+"|"+poi.point_style.state_id))
					&& (filter_features == null || UtilClass.useLoop(filter_features, poi.feature_id))){
				show_pois.add(poi);
			}
			
			if (!GlobarVar.ExtendPoiID.equals("") && poi.feature_id.equals(GlobarVar.ExtendPoiID)) {
				GlobarVar.ExtendPoi = poi;
			}
		}
		GlobarVar.ExtendPoiID = "";
		
		return show_pois;
		
	}
	
	/**
	 * Stores a reference rather than a clone, so later moves through updatePointGeometry show up
	 * in searchFeature; the first match wins and no match sets null.
	 */
	public void findSearchFeature(String feature_id){
		for (int i=0;i<GlobarVar.sFeatures.point.size();i++){
			GeoPoint poi = GlobarVar.sFeatures.point.get(i);
			if (poi.feature_id.equals(feature_id)){
				Log.i("tag","search win--->" + feature_id);
				GlobarVar.searchFeature = poi;
				return;
			}
		}
		GlobarVar.searchFeature=null;
	}
	
	/**
	 * Uses exact float equality, so the strings must parse to exactly the stored value; "12.5"
	 * matches 12.5f but a rounded coordinate will not. Non-numeric input throws
	 * NumberFormatException.
	 */
	public GeoPoint findNewFeature(String x,String y){
		
		float _x=Float.parseFloat(x);
		float _y=Float.parseFloat(y);
		
		for (int i=0;i<GlobarVar.sFeatures.point.size();i++){
			GeoPoint poi = GlobarVar.sFeatures.point.get(i);
			if (poi.x==_x && poi.y == _y){
				return poi;
			}
		}
		
		return null;
		
	}
	
	/**
	 * Both lists are updated because pois_show holds clones; changing only sFeatures would leave
	 * the displayed copy at its old place. If the id is not in sFeatures, newFeature keeps its
	 * previous value.
	 */
	public void updatePointGeometry(String feature_id,String x,String y){
		if (GlobarVar.sFeatures!=null){
			for (int i=0;i<GlobarVar.sFeatures.point.size();i++){
				GeoPoint poi = GlobarVar.sFeatures.point.get(i);
				if (poi.feature_id.equals(feature_id)){
					Log.i("tag","search win--->" + feature_id);
					poi.x = Float.parseFloat(x);
					poi.y = Float.parseFloat(y);
					GlobarVar.newFeature=poi;
					break;
				}
			}
		}
		if (GlobarVar.pois_show !=null){
			for (int i=0;i<GlobarVar.pois_show.size();i++){
				GeoPoint poi = GlobarVar.pois_show.get(i);
				if (poi.feature_id.equals(feature_id)){
					Log.i("tag","search win--->" + feature_id);
					poi.x = Float.parseFloat(x);
					poi.y = Float.parseFloat(y);
					return;
				}
			}
		}
	}
	
	/**
	 * Scans from the end and removes one match per list, so with duplicate ids only the last one
	 * goes. newFeature and searchFeature are cleared when they carry this id.
	 */
	public void deletePoint(String feature_id){
		for (int i=GlobarVar.sFeatures.point.size()-1;i>=0;i--){
			GeoPoint poi = GlobarVar.sFeatures.point.get(i);
			if (poi.feature_id.equals(feature_id)){
				GlobarVar.sFeatures.point.remove(poi);
				break;
			}
		}
		for (int i=GlobarVar.pois_show.size()-1;i>=0;i--){
			GeoPoint poi = GlobarVar.pois_show.get(i);
			if (poi.feature_id.equals(feature_id)){
				GlobarVar.pois_show.remove(poi);
				break;
			}
		}
		if (GlobarVar.newFeature!=null && GlobarVar.newFeature.feature_id.equals(feature_id)){
			GlobarVar.newFeature=null;
		}
		if (GlobarVar.searchFeature!=null && GlobarVar.searchFeature.feature_id.equals(feature_id)){
			GlobarVar.searchFeature=null;
		}
	}

	/***
	 * 图标压盖过滤
	 */
	public List<GeoPoint> pointFilter(List<GeoPoint> pois,String zoom,float x1,float y1,float x2,float y2) {
		
		// Thins greedily in list order: a point inside the box x1..x2, y1..y2 is kept unless it
		// lies within the getOverLength spacing of an already kept point on both axes, so earlier
		// points win. A null list returns null.
		if (pois==null){
			return null;
		}
		List<GeoPoint> new_pois = new ArrayList<GeoPoint>();
		List<String> poi_ids = new ArrayList<String>();
		for (int i=0;i<pois.size();i++){
			GeoPoint poi = pois.get(i).clone();
			if (poi.x >= x1 && poi.x <= x2 && poi.y >= y1 && poi.y <= y2) {
				// At zoom 10 the spacing is 0.028: after (1.02,1.01) is kept, (1.00,1.00) is
				// dropped, since both differences, 0.02 and 0.01, are at most 0.028.
				if (PointOver(poi, new_pois, Integer.parseInt(zoom))) {
					new_pois.add(poi);
					poi_ids.add(poi.feature_id);
				}
			}
		}
		String[] strings = new String[poi_ids.size()];
		poi_ids.toArray(strings);
		// The highlighted point is appended even if it overlaps others or lies outside the box,
		// unless its id is already among the kept points.
		if (GlobarVar.ExtendPoi != null && !UtilClass.useLoop(strings,GlobarVar.ExtendPoi.feature_id)) {
			new_pois.add(GlobarVar.ExtendPoi);
			poi_ids.add(GlobarVar.ExtendPoi.feature_id);
		}
		Log.i("pointfileter",""+new_pois.size());
		return new_pois;
		
	}

	/**
	 * True when poi is far enough from every kept point; a zoom with no spacing (-1) keeps every
	 * point. The test is square: only when both |dx| and |dy| are within the spacing does it count
	 * as overlap.
	 */
	private boolean PointOver(GeoPoint poi,List<GeoPoint> spector,int curzoom){
		
		for (int i=0;i<spector.size();i++){
			GeoPoint _base = spector.get(i);
			float _s = getOverLength(curzoom);
			if (_s != -1 && Math.abs(poi.x - _base.x) <= _s && Math.abs(poi.y - _base.y) <= _s){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * @说明：将原有的filter参数特殊化 使之返回更大范围的坐标要素数据
   */
	private Map<String,String> dealFilterParam(Map<String,String> filter){
		// Widens the box by half its width and height on each side, tripling each extent; bx1=0,
		// bx2=10 becomes -5 and 15. It edits and returns the same map, and a missing key makes
		// parseFloat throw NullPointerException.
		float bx1 = Float.parseFloat(filter.get("bx1"));
		float bx2 = Float.parseFloat(filter.get("bx2"));
		float by1 = Float.parseFloat(filter.get("by1"));
		float by2 = Float.parseFloat(filter.get("by2"));
		float width = Math.abs(bx1 - bx2);
		float height = Math.abs(by1 - by2);
		filter.put("bx1",String.valueOf(bx1-width/2));
		filter.put("bx2",String.valueOf(width/2 + bx2));
		filter.put("by1",String.valueOf(by1 - height/2));
		filter.put("by2",String.valueOf(height/2 + by2));
		return filter;
	}
	
	/**
	 * Gives the overlap spacing in coordinate units for zoom 3 through 16, shrinking as zoom
	 * grows; any other zoom returns -1, which PointOver treats as no thinning.
	 */
	private float getOverLength(int curzoom){
		
		float len=-1;
		switch (curzoom) {
	        case 3:
	        	len = (float) 3.0;
	        	break;
	        case 4:
	        	len = (float) 1.8;
	        	break;
			case 5:
	        	len = (float) 0.8;
	        	break;
			case 6:
	        	len = (float) 0.35;
	        	break;
			case 7:
	        	len = (float) 0.2;
	        	break;
			
			case 8:
	        	len = (float) 0.12;
	        	break;
			case 9:
	        	len = (float) 0.055;
	        	break;
			case 10:
	        	len = (float) 0.028;
	        	break;
			case 11:
	        	len = (float) 0.0147;
	        	break;
			case 12:
	        	len = (float) 0.006;
	        	break;
			
			case 13:
	        	len = (float) 0.003;
	        	break;
			case 14:
	        	len = (float) 0.0015;
	        	break;
			
			case 15:
	        	len = (float) 0.0006;
	        	break;
			
			case 16:
	        	len = (float) 0.0003;
	        	break;
	        default:
	        	break;
        }
		return len;
		
	}
}
