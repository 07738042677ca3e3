/*
 * Serializable user profile; money and points fields such as funds, frostfunds and integral are
 * text, while mshopid, sex, state and uid are ints that default to 0. AccountBean, by contrast,
 * keeps integral as an int.
 */
package com.fenvatro.bean;

import java.io.Serializable;

/**
 * 用户信息资料
 */

public class UserInfoBean implements Serializable{
	
	private static final long serialVersionUID = -2865379966750746836L;

	public String area;
	public String birthtime;
	public String email;
	public String funds;
	public String frostfunds;
	public String icon;
	public String idcard;
	public String industry;
	public String integral;
	public String linkaddress;
	public String mobile;
	public String paypwd;
	public String qq;
	public String realname;
	public String msg;
	public String username;
	
	public int mshopid;
	public int sex;
	public int state;
	public int uid;
	
}
