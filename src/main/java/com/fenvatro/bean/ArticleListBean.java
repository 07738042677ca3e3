/*
 * Message list entry with the same fields as MessageDetailBean plus an int isread.
 */
package com.fenvatro.bean;

public class ArticleListBean {

	public String addtime;
	public int fromid;
	public int isread;
	public String message;
	public int mid;
	public int mtype;
	public String title;
}
