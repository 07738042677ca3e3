/*
 * Holds the text fields of one payment request; every field, total_fee included, is a String.
 */
package com.fenvatro.bean;

public class AlipayBean {

	public String body;
	public String mysign;
	public String notify_url;
	public String out_trade_no;
	public String partner;
	public String privateKey;
	public String seller;
	public String subject;
	public String total_fee;

}
