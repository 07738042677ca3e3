/*
 * Holds seven rule values, each a String, one for each event named by the fields.
 */
package com.fenvatro.bean;

public class IntegralRulesBean {

	public String commentrevert;
	public String fristloginRevert;
	public String rechargeRevert;//充值积分
	public String recommendRevert;
	public String registerrevert;
	public String shareorderRevert;
	public String surveyRevert;
}
