/*
 * Full shop record with every BusinessBean field except renqi, adding bewrite, guide, landmark,
 * worktime, customerservice and servicepromise text.
 */
package com.fenvatro.bean;

public class ShopDetailBean {

	public String bewrite;
	public String bscircle;
	public String customerservice;
	public String guide;
	public String landmark;
	public String mobilephone;
	public String pics;
	public String servicepromise;
	public String shopaddress;
	public int shopid;
	public String shopname;
	public String shoptag;
	public String title;
	public String worktime;
	public String[] pic;

}
