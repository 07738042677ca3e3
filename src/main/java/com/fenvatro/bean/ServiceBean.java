package com.fenvatro.bean;

public class ServiceBean {
	
	public String CompanyEmail;//公司邮箱
	public String QQservice;//客服qq
	public String servicetel;//客服电话

}
