/*
 * Pair of ints; copy returns a new instance with both values and throws NullPointerException on a
 * null source.
 */
package com.fenvatro.bean;

public class SelectBean {
	public int num;
	public int _id;
	
	
	public static SelectBean copy(SelectBean source){
		SelectBean des=new SelectBean();
		des.num=source.num;
		des._id=source._id;
		return des;
	}
	
	
}
