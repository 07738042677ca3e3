package com.fenvatro.bean;

import java.io.Serializable;

/**
 * Serializable list entry for goods and services that mixes int ids with text amounts; needmoney,
 * salePirce and the integral fields are Strings and must be parsed before any math, and images
 * appear both in pic and in pics.
 */
public class GoodsListBean implements Serializable {

	/**
	 * 商品与服务列表的实体类
	 */
	private static final long serialVersionUID = 1L;
	public String buynumber;
	public int goodsid;
	public int id;
	public String name;
	public String needmoney;
	public String needintegral;
	public String maxintegral;
	public String returnintegral;
	public String commentcount;
	public String buypeople;
	public String isdownactivity;
	public String activitytype;
	public String begintime;
	public String endtime;
	public String servertime;
	public String salePirce;
	public int msid;
	public String dikoufeiyong;
	public String time;
	public String buyOnceAmout;
	public String[] pic;// 图片路径

	public String pics;
	public String mshopname;
	public int buytype;// 团购活动类型 1-门票 2-外卖订单，3-优惠买单
	public int goodsType;
	public int uid;
	public int taxis;

}
