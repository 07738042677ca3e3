/*
 * Opens the app's SQLite database file and builds four tables the first time the file is created:
 * search history, shopping cart, location selections and tag selections. Every table and column
 * name comes from DBStatic, so the schema and DBManager's queries share one source of names.
 */
package com.fenvatro.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HomeDataHelper extends SQLiteOpenHelper {
	private String TABLE_NAME = "adJsonData";
	/**
	 * Passed to the superclass; the framework calls onCreate for a new file and onUpgrade when
	 * this number exceeds the version stored in an existing file.
	 */
	private static final int Version = 1;
	private static final String Data_Name = "cherryData";

	public HomeDataHelper(Context context) {
		super(context, Data_Name, null,Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets each statement run without error when the table is already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBStatic.historyTable.TABLENAME
				+ "(" + DBStatic.historyTable.TYPEID + " integer primary key autoincrement, "
				+ DBStatic.historyTable.SEARCHKEYWORD + " NVARCHAR(256)) ");
		// Every cart column, counts and prices included, is NVARCHAR, which gives it text
		// affinity; SQLite converts a numeric literal such as goodsid to text before comparing.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBStatic.shoppingTable.TABLENAME
				+ "(" + DBStatic.shoppingTable.TYPEID + " INTEGER PRIMARY KEY AUTOINCREMENT, "				
				+ DBStatic.shoppingTable.GOODSID + " NVARCHAR, "
				+ DBStatic.shoppingTable.MSHOPPPID + " NVARCHAR, "
				+ DBStatic.shoppingTable.IMGURL + " NVARCHAR, "
				+ DBStatic.shoppingTable.BUSNAME + " NVARCHAR, "
				+ DBStatic.shoppingTable.GOODSNAME + " NVARCHAR, "
				+ DBStatic.shoppingTable.GROUOORICE + " NVARCHAR, "
				+ DBStatic.shoppingTable.GOODSNUM + " NVARCHAR, "
				+ DBStatic.shoppingTable.STOCKS + " NVARCHAR, "
				+ DBStatic.shoppingTable.DOODSITEM + " NVARCHAR, "
				+ DBStatic.shoppingTable.RETURNINTEGRAL + " NVARCHAR, "
				+ DBStatic.shoppingTable.ISFREEDELIVERY + " NVARCHAR, "
				+ DBStatic.shoppingTable.WEIGHT + " NVARCHAR, "
				+ DBStatic.shoppingTable.WEIGHTUNIT + " NVARCHAR, "
				+ DBStatic.shoppingTable.WAXBOUGHT + " NVARCHAR, "
				+ DBStatic.shoppingTable.MINIBUYNUM + " NVARCHAR, "
				+ DBStatic.shoppingTable.BUYTYPE + " NVARCHAR, "
				+ DBStatic.shoppingTable.MAXINTEGRAL + " NVARCHAR, "
				+ DBStatic.shoppingTable.SGAIDS + " NVARCHAR, "
				+ DBStatic.shoppingTable.SKU + " NVARCHAR, "
				+ DBStatic.shoppingTable.VALUE + " NVARCHAR, "
				+ DBStatic.shoppingTable.PRICE + " NVARCHAR, "
				+ DBStatic.shoppingTable.STOCK + " NVARCHAR)");
		// NUM(20) gives numeric affinity. There is no unique constraint on position; DBManager's
		// toggle methods are what keep one row per position.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBStatic.locationTable.TABLENAME
				+ "(" + DBStatic.locationTable.TYPEID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DBStatic.locationTable.POSITION + " NUM(20), "
				+ DBStatic.locationTable.CHECKEDID + " NUM(20) ) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBStatic.tagTable.TABLENAME
				+ "(" + DBStatic.tagTable.TYPEID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DBStatic.tagTable.POSITION + " NUM(20), "
				+ DBStatic.tagTable.CHECKEDID + " NUM(20) ) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
