/*
 * Serializable record of one delivery address; province, city and county each come as a name plus
 * an int id, and the record also carries uaid and uid ints.
 */
package com.fenvatro.bean;

import java.io.Serializable;

// 收货地址管理
public class AddressListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String address;
	public String city;
	public int cityid;
	public String county;
	public int countyid;
	public boolean default01;
	public int isdrving;
	public String mobilephone;
	public String phone;
	public String postalcode;
	public String province;
	public int provinceid;
	public String receivename;
	public int uaid;
	public int uid;
}
