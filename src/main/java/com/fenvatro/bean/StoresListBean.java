/*
 * Store list entry; StoresDetailsBean holds these same six fields and more.
 */
package com.fenvatro.bean;

public class  StoresListBean {

	public String bscircle;
	public String address;
	public String name;
	public String pics;
	public String mobilephone;
	public int storeid;
}
