/*
 * Holds the table and column names shared by HomeDataHelper, which creates the tables, and
 * DBManager, which queries them. Each nested class describes one table. A database that already
 * exists keeps the names it was created with, so changing a value here affects queries against it.
 */
package com.fenvatro.data;

public class DBStatic {
	public static class historyTable {
		public static final String TABLENAME = "historyListTable";
		/**
		 * The history key column is "kid", unlike the "_id" key of the other three tables.
		 */
		public static final String TYPEID = "kid";
		public static final String SEARCHKEYWORD = "searchkeyword";
	}

	public static class locationTable {
		public static final String TABLENAME = "locationTable";
		public static final String TYPEID = "_id";
		public static final String POSITION = "position";
		public static final String CHECKEDID = "checkid";
	}

	public static class tagTable {
		public static final String TABLENAME = "tagTable";
		public static final String TYPEID = "_id";
		public static final String POSITION = "position";
		public static final String CHECKEDID = "checkid";
	}

	public static class shoppingTable {
		public static final String TABLENAME = "shoppingCarTable";
		/**
		 * DBManager also reads this key by the literal "_id", so the value must stay in step with
		 * those lookups.
		 */
		public static final String TYPEID = "_id";
		public static final String GOODSID = "goodsid";
		public static final String BUSNAME = "busname";
		public static final String IMGURL = "imgurl";
		public static final String GOODSNAME = "goodsname";
		public static final String GROUOORICE = "groupprice";
		public static final String GOODSNUM = "goodsnum";
		public static final String STOCKS = "stocks";
		public static final String DOODSITEM = "goodsItem";
		public static final String RETURNINTEGRAL = "returnintegral";
		public static final String ISFREEDELIVERY = "isfreedelivery";
		public static final String WEIGHT = "weight";
		public static final String WEIGHTUNIT = "weightunit";
		public static final String WAXBOUGHT = "waxbought";
		public static final String MINIBUYNUM = "minibuynum";
		public static final String BUYTYPE = "buytype";
		public static final String MAXINTEGRAL = "maxintegral";	
		public static final String MSHOPPPID = "mshopid";
		/**
		 * Together with goodsid this identifies a cart row; absent values are stored as "".
		 */
		public static final String SGAIDS = "sgaids";
		public static final String SKU = "sku";
		public static final String VALUE = "value";
		public static final String PRICE = "price";
		public static final String STOCK = "stock";
	}

}
