/*
 * City record with an id, a count, a name and abc text.
 */
package com.fenvatro.bean;

public class CityBean {
	public int cityid;
	public int num;//信息条数
	public String name;
	public String abc;//拼音
	
	
	/**
	 * Shallow copy of all four fields; the strings are shared, and a null source throws
	 * NullPointerException.
	 */
	public static CityBean copy(CityBean source){
		CityBean des=new CityBean();
		des.cityid=source.cityid;
		des.num=source.num;
		des.name=source.name;
		des.abc=source.abc;
		return des;
	}
	
}
