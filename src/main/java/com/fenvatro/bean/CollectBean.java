/*
 * Entry tying a collectid to a goodsid, with price and points kept as text.
 */
package com.fenvatro.bean;

public class CollectBean {

	public int collectid;
	public int goodsid;
	public String goodsname;
	public String groupprice;
	public String pics;
	public String returnintegral;
}
