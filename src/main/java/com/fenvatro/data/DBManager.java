/*
 * Stores the app's local lists in SQLite: search history, two per-position selection tables and a
 * shopping cart. Every public method locks on the shared handle from App.getInstance().getDb() and
 * does its database work inside that lock. Java monitors are reentrant, so isExistTag and
 * addLocation can call the existence checks while they already hold it. Through these methods the
 * selection tables act as toggles that keep at most one row per position. Cart rows are addressed
 * by their _id key, which getShopCars hands out as goods_id for later calls to updateNum and
 * deleteGoods.
 */
package com.fenvatro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.SelectBean;
import com.fenvatro.bean.ShopcarBean;
import com.fenvatro.bean.ShopcarBean.GoodsBean;
import com.fenvatro.data.DBStatic.historyTable;
import com.fenvatro.data.DBStatic.locationTable;
import com.fenvatro.data.DBStatic.shoppingTable;
import com.fenvatro.data.DBStatic.tagTable;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and hold no state of their own; the database handle reached through App
 * is the only thing they share.
 */
public class DBManager {

	/**
	 * Inserts only when isExistData finds no row with the same text, so repeating a search adds no
	 * duplicate.
	 */
	public static void addHistory(Context context, String keyword) {
		if (!isExistData(context, keyword)) {
			synchronized (App.getInstance().getDb()) {
				ContentValues values = new ContentValues();
				values.put(historyTable.SEARCHKEYWORD, keyword);
				App.getInstance().getDb()
						.insert(historyTable.TABLENAME, null, values);
			}
		}
	}

	public static boolean isExistData(Context context, String keyword) {
		boolean flag = false;
		synchronized (App.getInstance().getDb()) {
			String sql = "select count(0) from " + historyTable.TABLENAME
					+ " where " + historyTable.SEARCHKEYWORD + " = ?";
			// count(0) always yields exactly one row, so moveToFirst succeeds even on an empty
			// table; the count comes back as text, and any value other than "0" means a match.
			Cursor cursor = App.getInstance().getDb()
					.rawQuery(sql, new String[] { String.valueOf(keyword) });
			cursor.moveToFirst();
			if (!cursor.getString(0).equals("0")) {
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}

	public static void deleteHistory(Context context) {
		synchronized (App.getInstance().getDb()) {
			// Removes every history row and leaves the other tables untouched.
			App.getInstance().getDb()
					.execSQL("DELETE FROM " + historyTable.TABLENAME);
		}
	}

	public static List<String> getHistorys(Context context) {
		List<String> lists = null;
		synchronized (App.getInstance().getDb()) {
			// There is no ORDER BY, so rows come back in whatever order SQLite returns them.
			String sql = "select * from " + historyTable.TABLENAME;
			Cursor cursor = App.getInstance().getDb()
					.rawQuery(sql, null);
			if (cursor != null) {
				lists = new ArrayList<String>();
				cursor.moveToFirst();
				// On an empty result isAfterLast is already true, so the loop is skipped and an
				// empty list, not null, is returned.
				while (cursor.isAfterLast() == false) {
					lists.add(cursor.getString(cursor
							.getColumnIndex(historyTable.SEARCHKEYWORD)));
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return lists;
	}

	public static List<String> getHistorys(Context context, String result) {
		List<String> lists = null;
		synchronized (App.getInstance().getDb()) {
			String sql = "select * from " + historyTable.TABLENAME + " where "
					+ historyTable.SEARCHKEYWORD + " like ?";
			Cursor cursor = App.getInstance().getDb()
					.rawQuery(sql, new String[] { "%" + result + "%" });
			if (cursor != null) {
				lists = new ArrayList<String>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					lists.add(cursor.getString(cursor
							.getColumnIndex(historyTable.SEARCHKEYWORD)));
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return lists;
	}

	// 是否存在location
	public static boolean isExistLocation(Context context, int positiong,
			int checkedId) {
		boolean flag = false;
		synchronized (App.getInstance().getDb()) {
			// Matches on position alone, so any checkid stored for that position counts;
			// isExistAllLocation is the variant that also compares checkid.
			String sql = "select count(0) from " + locationTable.TABLENAME
					+ " where " + locationTable.POSITION + " = " + positiong;
			Cursor cursor = App.getInstance().getDb()
					.rawQuery(sql, null);
			cursor.moveToFirst();
			if (!cursor.getString(0).equals("0")) {
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}

	// 是否存在location（同一位置是同一个id）
	public static boolean isExistAllLocation(Context context, int positiong,
			int checkedId) {
		boolean flag = false;
		synchronized (App.getInstance().getDb()) {
			// True only when the stored pair equals (positiong, checkedId); addLocation uses this
			// to tell a repeated choice from a changed one.
			String sql = "select count(0) from " + locationTable.TABLENAME
					+ " where " + locationTable.POSITION + " = " + positiong
					+ " and " + locationTable.CHECKEDID + " =" + checkedId;
			Cursor cursor = App.getInstance().getDb()
					.rawQuery(sql, null);
			cursor.moveToFirst();
			if (!cursor.getString(0).equals("0")) {
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}

	// 是否存在singtag
	public static boolean isExistSingTag(Context context, int positiong) {
		boolean flag = false;
		synchronized (App.getInstance().getDb()) {
			// The tag-table counterpart of isExistLocation; isExistTag uses it to choose between
			// updating a row and inserting one.
			String sql = "select count(0) from " + tagTable.TABLENAME
					+ " where " + tagTable.POSITION + " = " + positiong;
			Cursor cursor = App.getInstance().getDb()
					.rawQuery(sql, null);
			cursor.moveToFirst();
			if (!cursor.getString(0).equals("0")) {
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}

	// 是否存在tag
	public static boolean isExistTag(Context context, String position,
			RadioButton TempRB) {
		boolean flag = false;
		// position must be "position-checkid" text: "3-7" gives positiong 3 and checkedId 7. Fewer
		// than two parts throws ArrayIndexOutOfBoundsException and a non-numeric part throws
		// NumberFormatException, both before any database access.
		String[] parts = position.split("-");
		int positiong = Integer.parseInt(parts[0]);
		int checkedId = Integer.parseInt(parts[1]);
		synchronized (App.getInstance().getDb()) {
			String sql = "select count(0) from " + tagTable.TABLENAME
					+ " where " + tagTable.POSITION + " = " + positiong
					+ " and " + tagTable.CHECKEDID + " = " + checkedId;
			Cursor cursor = App.getInstance().getDb()
					.rawQuery(sql, null);
			cursor.moveToFirst();
			// The pair is not stored yet, so it is selected. An existing row for the position is
			// repointed to the new checkid, otherwise a row is inserted, so each position keeps
			// one selection. The button gets the highlighted background and false is returned.
			if (cursor.getString(0).equals("0")) {
				if (isExistSingTag(context, positiong)) {
					App.getInstance()
							.getDb()
							.execSQL(
									"UPDATE " + tagTable.TABLENAME + " SET "
											+ tagTable.CHECKEDID + "=? WHERE "
											+ tagTable.POSITION + "=?",
									new Integer[] { checkedId, positiong });
				} else {
					ContentValues values = new ContentValues();
					values.put(tagTable.POSITION, positiong);
					values.put(tagTable.CHECKEDID, checkedId);
					App.getInstance().getDb()
							.insert(tagTable.TABLENAME, null, values);
				}
				TempRB.setBackgroundResource(R.drawable.shangpin_btn_h);
			} else {
				// The pair is already stored, so this call deselects it: the position's row is
				// deleted, the plain background is restored and true is returned.
				App.getInstance()
						.getDb()
						.execSQL(
								"DELETE FROM " + tagTable.TABLENAME + " WHERE "
										+ tagTable.POSITION + "=?",
								new Integer[] { positiong });
				TempRB.setBackgroundResource(R.drawable.shangpin_btn);
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}

	public static List<SelectBean> addLocation(Context context, int position,
			int checkedId) {
		List<SelectBean> list = null;
		synchronized (App.getInstance().getDb()) {
			if (isExistLocation(context, position, checkedId)) {
				// The same pair is already stored, so this call deselects it by deleting the
				// position's row.
				if (isExistAllLocation(context, position, checkedId)) {
					App.getInstance()
							.getDb()
							.execSQL(
									"DELETE FROM " + locationTable.TABLENAME
											+ " WHERE "
											+ locationTable.POSITION + "=?",
									new Integer[] { position });
				} else {
					// The position holds a different checkid, so it is switched to the new one.
					App.getInstance()
							.getDb()
							.execSQL(
									"UPDATE " + locationTable.TABLENAME
											+ " SET " + locationTable.CHECKEDID
											+ "=? WHERE "
											+ locationTable.POSITION + "=?",
									new Integer[] { checkedId, position });
				}

			} else {
				ContentValues values = new ContentValues();
				values.put(locationTable.POSITION, position);
				values.put(locationTable.CHECKEDID, checkedId);
				App.getInstance().getDb()
						.insert(locationTable.TABLENAME, null, values);
			}
			// Reads back the whole table after the change, with the position in _id and the
			// checkid in num. Starting from {(2,5)}, addLocation(2,6) returns [(2,6)], and a
			// second addLocation(2,6) returns an empty list.
			String sql = "select * from " + locationTable.TABLENAME;
			Cursor cursor = App.getInstance().getDb()
					.rawQuery(sql, null);
			if (cursor != null) {
				list = new ArrayList<SelectBean>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					SelectBean sel = new SelectBean();
					sel._id = cursor.getInt(cursor
							.getColumnIndex(locationTable.POSITION));
					sel.num = cursor.getInt(cursor
							.getColumnIndex(locationTable.CHECKEDID));
					list.add(sel);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return list;
	}

	public static void clear(Context context) {
		synchronized (App.getInstance().getDb()) {
			// Resets both selection tables together; history and cart rows stay.
			App.getInstance().getDb()
					.execSQL("DELETE FROM " + locationTable.TABLENAME);
			App.getInstance().getDb().execSQL("DELETE FROM " + tagTable.TABLENAME);
		}
	}
	
	/**
	 * Maps null to "". addGoods uses it for sgaids on both lookup and insert, because SQL "="
	 * never matches NULL; this way items without sgaids are stored and found as "".
	 */
	private static String isStrNull(Object obj) {
		if (obj == null) {
			return "";
		}else {
			return obj.toString();
		}
	}

	/**
	 * Adds goodsnum units of one variant, identified by goodsid plus sgaids, and merges them into
	 * a matching cart row when there is one.
	 */
	public static void addGoods(Context context, String mshopid, int goodsid, String imgurl,
			String busname, String goodsname, String groupprice, int goodsnum,
			String stocks, String goodsItem, String returnintegral,
			String isfreedelivery, String weight, String weightunit,
			String waxbought, String minibuynum, int buytype, double maxintegral,
			String sgaids, String sku, String value, String price, String stock) {
		synchronized (App.getInstance().getDb()) {
			int goods_id, goods_num, stock_num;
			String sql = "select "+shoppingTable.TYPEID+" , " + shoppingTable.GOODSNUM + " from "
					+ shoppingTable.TABLENAME + " where "
					+ shoppingTable.GOODSID + " = " + goodsid + " and " + shoppingTable.SGAIDS + " = ?";
			Cursor cursor = App.getInstance().getDb().rawQuery(sql,
					new String[] { isStrNull(sgaids) });
			// A match means the variant is already in the cart: its quantity grows by goodsnum and
			// is checked against a limit taken from stock, or from stocks when stock is null.
			// parseInt throws NumberFormatException if the chosen text is not an integer.
			if (cursor.moveToFirst()) {
				goods_id = cursor.getInt(cursor.getColumnIndex("_id"));
				goods_num = cursor.getInt(cursor.getColumnIndex(shoppingTable.GOODSNUM));
				goods_num += goodsnum;
				if (stock == null) {
					stock_num = Integer.parseInt(stocks);
				}else {
					stock_num = Integer.parseInt(stock);
				}			
				// Example: stored 3, goodsnum 2, stock "4" gives 5 > 4, so a short toast is shown
				// and the row stays at 3. The cursor is closed here because the early return skips
				// the close at the end.
				if (goods_num > stock_num) {
					Toast.makeText(context, "库存不足！", Toast.LENGTH_SHORT).show();
					cursor.close();
					return;
				}else {
					// Updates by the _id read above, not by goodsid, so only the matched variant
					// changes.
					App.getInstance()
							.getDb()
							.execSQL(
									"UPDATE " + shoppingTable.TABLENAME + " SET "
											+ shoppingTable.GOODSNUM + "=? WHERE "
											+ shoppingTable.TYPEID + "=?",
									new Integer[] { goods_num, goods_id });
				}
			}else {
				// No matching variant, so a new row is written with every cart column. The value
				// array below must follow the same order as this column list.
				String goods_sql = "insert into " + shoppingTable.TABLENAME + " ( "+
						shoppingTable.MSHOPPPID + "," + 
						shoppingTable.GOODSID + "," +
						shoppingTable.IMGURL + "," +
						shoppingTable.BUSNAME + "," +
						shoppingTable.GOODSNAME + "," +
						shoppingTable.GROUOORICE + "," +
						shoppingTable.GOODSNUM + "," +
						shoppingTable.STOCKS + "," +
						shoppingTable.DOODSITEM + "," +
						shoppingTable.RETURNINTEGRAL + "," +
						shoppingTable.ISFREEDELIVERY + "," +
						shoppingTable.WEIGHT + "," +
						shoppingTable.WEIGHTUNIT + "," +
						shoppingTable.WAXBOUGHT + "," +
						shoppingTable.MINIBUYNUM + "," +
						shoppingTable.BUYTYPE + "," +
						shoppingTable.MAXINTEGRAL + "," +
						shoppingTable.SGAIDS + "," +
						shoppingTable.SKU + "," +
						shoppingTable.VALUE + "," +
						shoppingTable.PRICE + "," +
						shoppingTable.STOCK + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";			
				App.getInstance()
						.getDb()
						.execSQL(goods_sql,
								new Object[] {mshopid, goodsid, imgurl, busname, goodsname, groupprice, 
									goodsnum, stocks, goodsItem, returnintegral, isfreedelivery, weight, 
									weightunit, waxbought, minibuynum, buytype, maxintegral, isStrNull(sgaids), 
									sku, value, price, stock});
			}
			cursor.close();
		}
	}

	/**
	 * Whether the cart has any row at all.
	 */
	public static boolean hasShopCarGoods(Context context) {
		boolean flag = false;
		synchronized (App.getInstance().getDb()) {
			String sql = "select count(0) from "
					+ shoppingTable.TABLENAME;
			Cursor cursor = App.getInstance().getDb()
					.rawQuery(sql, null);
			cursor.moveToFirst();
			if (!cursor.getString(0).equals("0")) {
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}

	/**
	 * Builds the cart grouped by shop: one ShopcarBean for each distinct (mshopid, busname) pair,
	 * each holding a GoodsBean for every row with that mshopid.
	 */
	public static ArrayList<ShopcarBean> getShopCars(Context context) {
		ArrayList<ShopcarBean> lists = null;
		synchronized (App.getInstance().getDb()) {
			String sql = "select distinct "+shoppingTable.MSHOPPPID+" , "+shoppingTable.BUSNAME+" from "+shoppingTable.TABLENAME;
			Cursor shopCursor = App.getInstance().getDb()
					.rawQuery(sql, null);
			if (shopCursor != null) {
				lists = new ArrayList<ShopcarBean>();
				shopCursor.moveToFirst();
				while (shopCursor.isAfterLast() == false) {
					ShopcarBean shopCar = new ShopcarBean();
					shopCar.mshopid = shopCursor.getString(shopCursor
							.getColumnIndex(shoppingTable.MSHOPPPID));
					shopCar.busName = shopCursor.getString(shopCursor
							.getColumnIndex(shoppingTable.BUSNAME));
					// An inner cursor is opened for each shop while the outer cursor is still
					// open; both are read under the same lock.
					Cursor cursor = App.getInstance().getDb()
							.rawQuery("select * from "+shoppingTable.TABLENAME+" where "+shoppingTable.MSHOPPPID+"=?",
									new String[] { String.valueOf(shopCar.mshopid) });
					ArrayList<GoodsBean> goods = null;
					if (cursor != null) {				
						goods = new ArrayList<GoodsBean>();
						cursor.moveToFirst();
						while (cursor.isAfterLast() == false) {
							GoodsBean goodsBean = new GoodsBean();
							// goods_id is the row's _id key, which updateNum and deleteGoods
							// expect; goodsid is the item id.
							goodsBean.goods_id = cursor.getInt(cursor
									.getColumnIndex("_id"));
							goodsBean.goodsid = cursor.getInt(cursor
									.getColumnIndex(shoppingTable.GOODSID));
							goodsBean.imgurl = cursor.getString(cursor
									.getColumnIndex(shoppingTable.IMGURL));
							goodsBean.goodsname = cursor.getString(cursor
									.getColumnIndex(shoppingTable.GOODSNAME));
							goodsBean.groupprice = cursor.getString(cursor
									.getColumnIndex(shoppingTable.GROUOORICE));
							// The columns are declared NVARCHAR, but SQLite converts numeric text,
							// so getInt and getDouble return numbers for values stored as digits.
							goodsBean.goodsnum = cursor.getInt(cursor
									.getColumnIndex(shoppingTable.GOODSNUM));
							goodsBean.stocks = cursor.getString(cursor
									.getColumnIndex(shoppingTable.STOCKS));
							goodsBean.goodsItem = cursor.getString(cursor
									.getColumnIndex(shoppingTable.DOODSITEM));
							goodsBean.returnintegral = cursor.getString(cursor
									.getColumnIndex(shoppingTable.RETURNINTEGRAL));					
							goodsBean.isfreedelivery = cursor.getString(cursor
									.getColumnIndex(shoppingTable.ISFREEDELIVERY));
							goodsBean.weight = cursor.getString(cursor
									.getColumnIndex(shoppingTable.WEIGHT));
							goodsBean.weightunit = cursor.getString(cursor
									.getColumnIndex(shoppingTable.WEIGHTUNIT));
							goodsBean.waxbought = cursor.getString(cursor
									.getColumnIndex(shoppingTable.WAXBOUGHT));
							goodsBean.minibuynum = cursor.getString(cursor
									.getColumnIndex(shoppingTable.MINIBUYNUM));
							goodsBean.buytype = cursor.getInt(cursor
									.getColumnIndex(shoppingTable.BUYTYPE));
							goodsBean.maxintegral = cursor.getDouble(cursor
									.getColumnIndex(shoppingTable.MAXINTEGRAL));
							// Read by the literal "sgaids", which equals shoppingTable.SGAIDS;
							// renaming the constant alone would not change this lookup.
							goodsBean.sgaids = cursor.getString(cursor
									.getColumnIndex("sgaids"));
							goodsBean.sku = cursor.getString(cursor
									.getColumnIndex(shoppingTable.SKU));
							goodsBean.value = cursor.getString(cursor
									.getColumnIndex(shoppingTable.VALUE));
							goodsBean.price = cursor.getString(cursor
									.getColumnIndex(shoppingTable.PRICE));
							goodsBean.stock = cursor.getString(cursor
									.getColumnIndex(shoppingTable.STOCK));
							goods.add(goodsBean);
							cursor.moveToNext();
						}
						cursor.close();
					}
					shopCar.goods = goods;
					lists.add(shopCar);
					shopCursor.moveToNext();
				}
				shopCursor.close();
			}
		}
		return lists;
	}

	/**
	 * Sets the quantity of the row whose _id is goods_id. No stock check is made here, so callers
	 * must enforce any limit.
	 */
	public static void updateNum(int goods_id, int num) {
		synchronized (App.getInstance().getDb()) {
			App.getInstance()
					.getDb()
					.execSQL(
							"UPDATE " + shoppingTable.TABLENAME + " SET "
									+ shoppingTable.GOODSNUM + "=? WHERE "
									+ shoppingTable.TYPEID + "=?",
							new Integer[] { num, goods_id });
		}
	}

	/**
	 * Removes only the row with that _id; other variants with the same goodsid remain.
	 */
	public static void deleteGoods(int goods_id) {
		synchronized (App.getInstance().getDb()) {
			App.getInstance()
					.getDb()
					.execSQL(
							"DELETE FROM " + shoppingTable.TABLENAME + " WHERE "
									+ shoppingTable.TYPEID + "=?",
							new Integer[] { goods_id });
		}
	}

	
}
