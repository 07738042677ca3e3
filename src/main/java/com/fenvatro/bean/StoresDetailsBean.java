/*
 * Store detail with text contact and address fields, lat and lon doubles, and mapaddress text.
 */
package com.fenvatro.bean;

public class StoresDetailsBean {

	public String address;
	public String bewrite;
	public String bscircle;
	public String kefuqq;
	public String landmark;
	public String mobilephone;
	public String name;
	public String pics;
	public String worktime;
	public int storeid;
	
	public double lat;
	public double lon;
	public String mapaddress;
}
