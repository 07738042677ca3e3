/*
 * Single text field free; this class does no parsing of it.
 */
package com.fenvatro.bean;

public class FreightBean {
	public String free;
	
}
