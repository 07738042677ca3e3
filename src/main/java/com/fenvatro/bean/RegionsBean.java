/*
 * Region record with areaid, cityid and headid ints, plus name and abc.
 */
package com.fenvatro.bean;

public class RegionsBean {
	public String abc;
	public int areaid;
	public int cityid;
	public int headid;
	public String name;
	
}
