/*
 * Holds the text fields for one appointment step, including an appIP string.
 */
package com.fenvatro.bean;

public class AppointmentBean {

	public String apptype;
	public String fieldailas;
	public String fieldname;
	public String orderid;
	public String stepname;
	public String uservalues;

	public String appIP;
}
