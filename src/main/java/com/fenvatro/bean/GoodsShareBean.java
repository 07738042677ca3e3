/*
 * Serializable shared post about goods; goodsid, shareid and userid are Strings here, unlike the
 * int goodsid in GoodsListBean.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class GoodsShareBean implements Serializable {

	 
	private static final long serialVersionUID = 6682628878247653080L;

	public String content;
	public String fen;
	
	public String goodsid;
	public String imgurl;
	public String shareid;
	public String sharetime;
	public String title;
	
	public String userid;
	public String username;

}
