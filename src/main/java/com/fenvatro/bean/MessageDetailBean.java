/*
 * Single message record; ArticleListBean holds the same fields plus isread.
 */
package com.fenvatro.bean;

public class MessageDetailBean {

	public String addtime;
	public int fromid;
	public String message;
	public int mid;
	public int mtype;
	public String title;
}
