/*
 * Polyline record like GeoPolygon, adding an int arrow_style and using PolylineState; its vertices
 * are LdPoint pairs.
 */
package com.melrovo.entity;

import java.util.ArrayList;
import java.util.List;

public class GeoPolyline {

    public String feature_id="";
    public String feature_name="";
    public List<LdPoint> geometry=new ArrayList<LdPoint>();
    public int arrow_style=0;
    public PolylineState polyline_style=new PolylineState();
    public String group_id="";
    public int len_area_vis=0;
}
