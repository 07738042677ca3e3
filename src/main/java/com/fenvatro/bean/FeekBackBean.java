/*
 * Feedback record with the user's message and contact fields, adminremark and admintime, and an
 * int state.
 */
package com.fenvatro.bean;

public class FeekBackBean {

	public String adminremark;
	public String admintime;
	public int aid;
	public String email;
	public String hour;
	public String message;
	public String realname;
	public int state;
	public String telphone;
	public String title;
}
