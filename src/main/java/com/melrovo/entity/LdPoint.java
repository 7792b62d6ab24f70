/*
 * Plain float x/y pair used as a polyline or polygon vertex.
 */
package com.melrovo.entity;

public class LdPoint {
	public float x=0,y=0;

	public LdPoint (float _x,float _y){
		x=_x;
		y=_y;
	}

}
