/*
 * Plain holder of one user's account figures in public, mutable fields.
 */
package com.fenvatro.bean;

public class AccountBean {
	
	public String frostfunds;
	public String funds;
	public int integral;// 积分
	public int userid;
	
	public AccountBean() {
		super();
	}
	
}
