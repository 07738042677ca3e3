/*
 * Serializable page record for goods or services; it shares most fields with GoodsListBean, but it
 * has no pic array, uid or mshopname, it adds intro, and amounts such as needmoney and
 * dikoufeiyong are Strings.
 */
package com.fenvatro.bean;

import java.io.Serializable;

// 商品或者 服务
public class GoodsOrServerBean implements Serializable {

	/** 服务和商品页面数据 */
	private static final long serialVersionUID = -5375406440161406486L;

	public String activitytype;
	public String begintime;
	public String buyOnceAmout;
	public String buypeople;// 购买人数
	public String commentcount;

	public String dikoufeiyong; // 抵扣费用

	public String endtime;
	public int id;
	public String intro;
	public String isdownactivity;
	public String maxintegral;
	public int msid;
	public String name;
	public String needintegral;
	public String needmoney;
	public String pics;
	public String returnintegral;
	public String salePirce;
	public String servertime;
	public int buytype;
}
