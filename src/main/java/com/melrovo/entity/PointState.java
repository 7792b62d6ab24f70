/*
 * Point style with layer, state id and name, icon and size; clone copies every field, and the
 * strings are shared since they are immutable.
 */
package com.melrovo.entity;

public class PointState {
    public String layer_id="";
    public int state_id=0;
    public String state_name="";
    public String state_icon="";
    public int state_size=0;
  
    public PointState clone(){
    	
    	PointState stu=new PointState();
    	stu.layer_id=this.layer_id;
    	stu.state_id=this.state_id;
    	stu.state_name=this.state_name;
    	stu.state_icon=this.state_icon;
    	stu.state_size=this.state_size;
    	
    	return stu;
    	
    }
}
