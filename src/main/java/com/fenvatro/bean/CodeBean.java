package com.fenvatro.bean;

/**
 * 手机验证 <p>
 * 
 */
public class CodeBean {
	public String code;//验证码
	public String msg;
	/**
	 * Holds a status flag as a String, so compare it by its text.
	 */
	public String state;// 标记接口使用的。

}
