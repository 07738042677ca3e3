/*
 * Serializable cart grouped by merchant: each ShopcarBean holds one merchant's busName and mshopid
 * and a goods list of GoodsBean lines. goods starts null until assigned.
 */
package com.fenvatro.bean;

import java.io.Serializable;
import java.util.List;

public class ShopcarBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String busName; // 所属商家
	public String mshopid; // 所属商家
	public List<GoodsBean> goods;

	/**
	 * Cart line in which goods_id and goodsid are distinct ints, per their comments, and stock and
	 * stocks are two separate text fields.
	 */
	public static class GoodsBean implements Serializable {

		private static final long serialVersionUID = 1L;

		public int buytype;
		public String dikoufeiyong;
		public String goodsItem;// 商品属性
		public String goodsname;
		public String groupprice;
		public String price;
		public String sgaids;
		public String stock;
		public String imgurl;
		public double maxintegral;
		public String sku;
		public String integrl;//积分
		public int goodsnum;
		public String returnintegral;
		public String isfreedelivery;
		
		public int goods_id;//购物车id
		public int goodsid;//商品id
		public String stocks;//库存
		public String value;
		public String weight;
		public String weightunit;
		public String waxbought;// 要求购买
		public String minibuynum;// 最小购买数量
	}
	
	

}
