/*
 * Shop summary record that carries images twice, as one pics string and as a pic array.
 */
package com.fenvatro.bean;

public class BusinessBean {

	public String bscircle;
	public String mobilephone;
	public String pics;
	public String renqi;
	public String shopaddress;
	public int shopid;
	public String shopname;
	public String shoptag;
	public String title;
	public String[] pic;

}
