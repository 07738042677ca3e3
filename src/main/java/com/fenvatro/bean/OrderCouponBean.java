/*
 * Serializable coupon choice for an order; state and msg work together as their comments say, and
 * money and uselimit are text.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class OrderCouponBean implements Serializable {
	
	private static final long serialVersionUID = 8356846506817120854L;

	public int id;
	public String name;
	public String content;
	public String cityid;
	public String uselimit;
	public String money;
	public String endtime;// 过期时间
	
	public String ccid;
	public int state; // 标记是否可以优惠 0 为可以，1为不可以
	public String msg;//不能优惠的提示
	public int type;
	
}
