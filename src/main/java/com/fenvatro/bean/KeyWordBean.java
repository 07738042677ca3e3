/*
 * Serializable keyword entry pairing an int keyid with its keyword text.
 */
package com.fenvatro.bean;

import java.io.Serializable;

public class KeyWordBean implements Serializable {

	private static final long serialVersionUID = -6286943635012584689L;

	public int keyid;
	public String keyword;

}
