/*
 * Point feature with id, name, group, coordinates and style; clone deep-copies point_style too, so
 * editing a clone's style leaves the original untouched.
 */
package com.melrovo.entity;

public class GeoPoint {
    public String feature_id="";
    public String feature_name="";
    public String group_id="";
    public float x=0,y=0;
    public PointState point_style=new PointState();
    
    public GeoPoint clone(){
    	
    	GeoPoint stu=new GeoPoint();
    	stu.feature_id=this.feature_id;
    	stu.feature_name=this.feature_name;
    	stu.group_id=this.group_id;
    	stu.x=this.x;
    	stu.y=this.y;
    	stu.point_style=this.point_style.clone();
    	
    	return stu;
    }
}
