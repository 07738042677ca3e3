/*
 * Serializable payment method with int flags is_cod and is_online, plus a code, an id and a name.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class PayModeBean implements Serializable {

	/**
	 * PayMode实体类
	 */
	private static final long serialVersionUID = 1L;

	public int is_cod;
	public int is_online;
	public String pay_code;
	public int pay_id;
	public String pay_name;

}
