/*
 * Serializable status line made of two texts, content and time.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class OrderStatusBean implements Serializable {

	/**
	 * OrderStatus实体类
	 */
	private static final long serialVersionUID = 1L;
	
	public String content;//内容
	public String time;//时间
	

}
