/*
 * Serializable category entry; classid is an int, while appicon and catename are text.
 */
package com.fenvatro.bean;

import java.io.Serializable;

/**
 * 热门分类实体类
 */
public class RecommendBean implements Serializable {

	/**
	 * RecommendBean
	 */
	private static final long serialVersionUID = -9058270621277772408L;

	public String appicon;//网址
	public String catename;
	public int classid;
	
}
