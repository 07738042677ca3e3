package com.fenvatro.bean;

public class ClassifyBean {
	public String catename;
	public int classid;
	public int goodsnum;
	/**
	 * Check this before loading child categories: 0 means there are none and 1 means there are.
	 */
	public int isnext;// 标记 是否有 下级分类 0 为没有 1为有
}
