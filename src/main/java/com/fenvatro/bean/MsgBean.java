/*
 * Holds data and error text, an int total and a boolean verification.
 */
package com.fenvatro.bean;

public class MsgBean {

	public String data;
	public String error;
	public int total;
	public boolean verification;
}
