/*
 * Holds one order step's data; ispass, Isapplymore and IsAppointment are ints with differing
 * capitals, and the counts are text.
 */
package com.fenvatro.bean;

public class OrderFlowBean {
	
	public String classtime;
	public String desctiption;
	public String haveclasstime;
	public String havepasscount;
	public int ispass;
	public int Isapplymore;
	public int IsAppointment;
	public String passtime;
	public String tonexttime;
	public String stepname;
	public String passcount;
	public String passscore;
	

}
