/*
 * Serializable coupon record whose coded ints coupontype and isused follow their comments, while
 * cityid, money and the begin and end times stay as text.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class CouponBean implements Serializable {

	private static final long serialVersionUID = 835548491346356913L;

	public int id;
	public String name;
	public String money;
	public String coupon;// 优惠券密码
	public int usenum;
	public int coupontype;// 1 城市通用 2 业务类
	public int isused; // 0未使用 1已使用
	public String cityid;// 城市标记
	public String begintime;
	public String endtime;

	public String source;// 优惠券来源
	public String usetime;
	public String cityname;
}
