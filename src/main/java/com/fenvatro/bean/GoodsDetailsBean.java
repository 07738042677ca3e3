/*
 * Serializable detail record for one goods item, with nested lists for pickup areas, stores, SKU
 * price combinations and SKU attribute groups. Every nested type is a static Serializable class,
 * so the whole graph serializes along with the outer object. GoodsPropertyItem groups its Pvs
 * values, each Pvs carries an sgaid, and GoodsPropertyBean holds a combination in its sgaids
 * string; this class only stores them and does no matching.
 */
package com.fenvatro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsDetailsBean implements Serializable {

	/**
	 * A fixed UID lets serialized copies still load after edits, as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -7439442865227974357L;

	public String activitytype;
	public String begintime;
	public String buyOnceAmout;
	public String classid1;
	public String classid2;
	public String classid3;
	public String description;
	public String dikoufeiyong;
	public String endtime;
	public int goodsid;
	public String goodsitem;
	public String goodsname;
	public String groupprice;
	public String imgurl;
	public String integral;
	public int iscollect;// 0收藏 1取消收藏
	public String isdownactivity;
	public String isfreedelivery;
	public String maxbought;
	public String maxintegral;
	public String minibuynum;
	public String mshopid;
	public String returnintegral;
	public String servertime;
	public String shopname;
	public String stock;
	public String weight;
	public String weightUnit;

	public String intro;
	public int buynumber;
	public int buytype;
	public int cityid;
	public String cityname;
	public int provinceid;
	public String provincename;

	public int uid;
	public String goodstype;

	/**
	 * All four lists have no initializer and start null, so check them before iterating.
	 */
	public ArrayList<areaInfo> areainfo;
	public ArrayList<storeInfo> storeinfo;
	public ArrayList<GoodsPropertyBean> goodsproperty;
	public ArrayList<GoodsPropertyItem> goodspropertyitem;
	public String virtualcount;

	/**
	 * Store entry carrying its own province, city and area ids and names.
	 */
	public static class storeInfo implements Serializable {

		/**
		 * 门店实体类
		 */
		private static final long serialVersionUID = 1L;

		public int id;
		public String name;
		public String address;
		public String tel;
		public int cityid;
		public String cityname;
		public int provinceid;
		public String provincename;
		public int areaid;
		public String areaname;
	}

	public static class areaInfo implements Serializable {

		/**
		 * 提货区域实体类
		 */
		private static final long serialVersionUID = 1L;

		public int areaid;
		public String areaname;
	}

	/**
	 * Price and stock are Strings, so any arithmetic or stock check needs parsing first.
	 */
	public static class GoodsPropertyBean implements Serializable {

		/**
		 * 商品属性（sku）的属性组合和价格信息
		 */
		private static final long serialVersionUID = 1L;

		public String sgaids;// 商品属性（sku）的属性组合id
		public String price;// 商品属性价格
		public String stock;// 商品属性库存
		public String sku;// SKU编号
		public String value;// 具体的组合信息（如：颜色:红色,尺寸:M）

	}

	/**
	 * One attribute group; its pvs list may be null, like the outer lists.
	 */
	public static class GoodsPropertyItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public int caid;// 商品属性cid id
		public String name;// 商品属性cid 名称
		public String withpic;// 0则均无图1则有图
		public ArrayList<GoodsDetailsBean.Pvs> pvs;// 各个属性
	}

	/**
	 * Each value repeats its group's caid, so it can be traced back to its group without the
	 * parent object.
	 */
	public static class Pvs implements Serializable {
		/**
		 * 商品属性值
		 */
		private static final long serialVersionUID = 2179384718067428988L;

		public int caid;// 商品属性cid id
		public String name;// 商品属性cid 名称
		public int sgaid;// 属性id

	}
}
