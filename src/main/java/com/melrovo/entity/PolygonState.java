/*
 * Polygon style: layer, state, colour, fill, border size and colour, and line type.
 */
package com.melrovo.entity;

public class PolygonState {
	
    public String layer_id="";
    public int state_id=0;
    public String state_name="";
    public String color="";
    public int fill=0;
    public int border_size=0;
    public String border_color="";
    public int line_type=0;
}
