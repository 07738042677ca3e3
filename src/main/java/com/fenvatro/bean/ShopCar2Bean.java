/*
 * Serializable cart line with mixed number types: returnIntegral and dikoufeiyong are doubles,
 * maxIntegral and buyprice are text, and quetity is an int.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class ShopCar2Bean implements Serializable {

	private static final long serialVersionUID = 1L;

	// attr 属性
	public String attr;
	public String buyprice; // 购买时的价格
	public int pid;
	public String pvids;
	public int quetity; // 个数

	public int buytype; // 购物类型
	public double returnIntegral; // 返积分
	public String maxIntegral; // 最大允许抵扣的积分
	public double dikoufeiyong; // 最大抵扣费用
	public String name;
	public String integral;
	public String imgurl;
	public String[] imgs;
	public String sign;
	
}
