/*
 * Record of an int flag and id with text score, note and source.
 */
package com.fenvatro.bean;

public class IntegralBean {


	public String addtime;
	public int flag;
	public int id;
	public String note;//原因
	public String score;
	public String source;// 来源
}
