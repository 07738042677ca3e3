/*
 * Login result with user, group and shop ids and money fields; discount is a float, while funds
 * and Integral are text.
 */
package com.fenvatro.bean;

public class LoginBean {

	public float discount;
	public String funds;
	public String Integral;//积分
	public String icon;

	public int groupid;//用户组id
	public int mshopid;

	public String msg;
	public String paypwd;//账号是否设置第一次密码
	public String realname;
	public int status;
	public int uid;
	public String username;
	public String groupname;
	public String shopapply;
	

}
