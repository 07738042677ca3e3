/*
 * Goods entry that adds distance text and latitude and longitude doubles to the usual goods
 * fields. Doubles default to 0.0 when unset, so an unset position reads as 0,0.
 */
package com.fenvatro.bean;

public class NearbyGoodsBean {

	public String begintime;
	public String endtime;
	public int id;
	public String name;
	public int buytype;// 1：为正常商品 ，10：为虚拟 商品
	public String dikoufeiyong;// 抵扣球点
	public String needintegral;// 兑换积分
	public String commentcount;
	public String buypeople;// 购买人数
	public String maxintegral;
	public String returnintegral;
	public String buyOnceAmout;
	public String salePirce;
	public int msid;// 所属商户Id
	public String mshopname;// 所属商户名称

	public String[] pic; // 图片路径

	public String pics;
	public String isdownactivity;
	public String activitytype;
	public String servertime;
	public String needmoney;
	public String distance;
	public double latitude;
	
	public double longitude;
}
