/*
 * Two ints, issignin and signnum, both 0 until set.
 */
package com.fenvatro.bean;

public class SignBean {

	public int issignin;
	public int signnum;
	
	
}
