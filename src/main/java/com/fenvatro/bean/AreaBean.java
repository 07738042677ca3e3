/*
 * Area record with a goods count, a name, abc text and the headid link.
 */
package com.fenvatro.bean;

public class AreaBean {
	public int areaid;
	public int goodsnum;
	public int headid;// 所属城市
	public String name;
	public String abc;
}
