/*
 * Serializable shared review entry; commentid is an int, while fen, content and releasedtime are
 * text.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class ShareOrderBean implements Serializable {

	/**
	 * 商品详情中晒单 实体类
	 */
	private static final long serialVersionUID = 1L;
	public int commentid;
	public String content;
	public String fen;
	public String releasedtime;
	public String usericon;
	public String username;
	
}
