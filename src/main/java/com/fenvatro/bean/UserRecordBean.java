/*
 * Record of an int flag and id with text money, mote and source.
 */
package com.fenvatro.bean;

public class UserRecordBean {


	public String addtime;
	public int flag;
	public int id;
	public String money;
	public String mote;//摘要
	public String source;
	
}
