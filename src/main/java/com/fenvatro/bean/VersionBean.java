package com.fenvatro.bean;

import java.io.Serializable;

/**
 * 版本信息实体类
 */
public class VersionBean implements Serializable {

	/**
	 * 版本更新实体类
	 */
	private static final long serialVersionUID = 1L;

	public String bewrite;

	/**
	 * Stored as a String, so compare it with "1" rather than as a number.
	 */
	public String isupdate; // 1 为强制更新 isupdate 0为普通更新
	public String mame; // 软件名字
	public String Updatetime; // 更新日期
	public String url; // 更新地址
	public int version;// 版本号
	/**
	 * Platform codes: 0 and 1.
	 */
	public int urltype;// 0 为android 1为ios
}
