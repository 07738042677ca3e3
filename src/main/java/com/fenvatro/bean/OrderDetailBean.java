/*
 * Serializable order detail with price, payment, delivery, receiver and invoice fields, plus a
 * goodsinfo list of GoodsList lines for the items. Prices such as price, originprice and
 * paymentprice are all Strings, so any sum needs parsing.
 */
package com.fenvatro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailBean implements Serializable {

	private static final long serialVersionUID = 6128332386634150824L;

	public String deliverytimes;
	public String freightprice;//运费价格
	public String integral;// 积分
	public String logisticscompany;
	public int mshopid;
	public String orderid;
	public String orderstime;
	public int ordertype;
	public String paycode;
	public String payableprice;
	public String paymentprice;// 支付价格
	public String paymentcouponsprice;
	public String originprice;//显示出来的实际金额 应付价格
	public String payname;
	public String receivename;// 收货人
	public String shipping;
	public String shopname;
	public String shoppics;//店铺图
	
	
	
	public String receiveaddress;
	public String receivemobile;
	
	
	public int number;
	public int ispayment;
	public int statusid;
	public int invoiceType;// 发票类型
	public String invoicecontent;// 发票内容
	public String invoicehead;// 发票抬头
	public int isinvoice; // 发票字段 0 或者无为无需发票，1为有发票
	
	public String price;// 原价
	

	/**
	 * Starts null until assigned, so check it before iterating.
	 */
	public ArrayList<GoodsList> goodsinfo;

	/**
	 * Line item whose goodsNum and actualprice are text; a line total such as 2 × 9.50 = 19.00
	 * needs both parsed first.
	 */
	public static class GoodsList implements Serializable {

		/**
		 * 订单详情集合数据
		 */
		private static final long serialVersionUID = 1L;
		public String goodsNum;
		public String returnIntegral;
		public String actualprice;
		
		public String goodsid; // 商品id
		public String imgurl; // 商品图片
		public String title; // 商品名字
		
	}
}
