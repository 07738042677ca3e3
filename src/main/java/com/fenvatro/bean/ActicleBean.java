/*
 * Plain data holder: five public fields, four of them ints, and no methods.
 */
package com.fenvatro.bean;

public class ActicleBean {

	public int classid;
	public int headid;
	public int level;
	public String name;
	public int taxis;
	
}
