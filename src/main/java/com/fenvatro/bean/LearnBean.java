/*
 * Holds five String fields named with capitals, unlike the other records here.
 */
package com.fenvatro.bean;

public class LearnBean {
	public String IDCardName;
	public String Mobile;
	public String Picture;
	public String TrainerName;
	public String WorkID;

}
