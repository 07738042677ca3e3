/*
 * Serializable address record with region names and int ids, a store name and storeid, the
 * person's details and a uid.
 */
package com.fenvatro.bean;

import java.io.Serializable;

//上门服务自提地址
public class ServiceAddressBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String address;
	public int aid;
	public String city;
	public int cityid;
	public String county;
	public int countyid;
	
	public String idcard;
	public String mobilephone;
	public String phone;
	public String province;
	public int provinceid;
	public String realname;
	public String store;
	public int storeid;
	public int uid;

}
