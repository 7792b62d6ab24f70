/*
 * Polygon record filled by Gson: vertex list, style, group id and an int len_area_vis.
 */
package com.melrovo.entity;

import java.util.ArrayList;
import java.util.List;

public class GeoPolygon {
	
    public String feature_id="";
    public String feature_name="";
    public List<LdPoint> geometry=new ArrayList<LdPoint>();
    public PolygonState polygon_style=new PolygonState();
    public String group_id="";
    public int len_area_vis=0;
}
