/*
 * Article record without content text, otherwise matching ArticleBean field for field.
 */
package com.fenvatro.bean;

public class ArticleTitleBean {

	public String addtime;
	public int aid;
	public int istarget;
	public String name;
	public String notes;
	public String targeturl;
	public String urlalisa;
}
