/*
 * Serializable ad record whose adtype uses codes 1 and 2 to tell two kinds of target apart.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class AdBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String adpic;
	public String adrul;
	public int adtype;// 1 文章 2的是商品
	
}
