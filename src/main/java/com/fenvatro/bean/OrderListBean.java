package com.fenvatro.bean;

public class OrderListBean {
	public int ispayment;
	public String orderid;
	public String orderstime;//订单时间
	/**
	 * The codes are 1, 2 and 3; other values have no meaning given here.
	 */
	public int ordertype;// 订单类型  1为 商品 2为电子券 订单  3为 优惠买单
	public String paycode;//支付方式
	public String title;// 商品名字
	public int statusid;
	
}
