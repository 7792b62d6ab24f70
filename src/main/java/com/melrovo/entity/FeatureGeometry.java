/*
 * Carries point, polyline and polygon lists whose field names are the JSON keys Gson reads and
 * writes; GetPointsClone returns deep copies of the points.
 */
package com.melrovo.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FeatureGeometry {
	
	public List<GeoPoint> point=new ArrayList<GeoPoint>();
	public List<GeoPolyline> polyline=new ArrayList<GeoPolyline>();
	public List<GeoPolygon> polygon=new ArrayList<GeoPolygon>();

	public List<GeoPoint> GetPointsClone(){
		
		List<GeoPoint> new_pois=new ArrayList<GeoPoint>();
		for (int i=0;i<point.size();i++){
			GeoPoint poi=point.get(i).clone();
			new_pois.add(poi);
		}
		return new_pois;
	}
	
	public String toJson(){
		Gson gson=new Gson();
		String res=gson.toJson(this,FeatureGeometry.class);
		return res;
	}
	
}
