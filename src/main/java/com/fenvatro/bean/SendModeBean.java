/*
 * Serializable shipping mode; first is a double, while code and shippid are text.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class SendModeBean implements Serializable {

	/**
	 * SendModeBean实体类
	 */
	private static final long serialVersionUID = 1L;
	public String code;
	public double first;
	public String name;
	public String shippid;

}
