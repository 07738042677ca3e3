/*
 * Cuts one raw reply string into three brace-wrapped fields in the constructor. A null reply gives
 * three empty fields, and getResult() prefers a non-empty memo.
 */
package com.android.alipay;

/**
 * Alipay's answer "resultStatus={9000};memo={...};result={...}": toString() gives the status
 * code, getResult() the text to show.
 */
public class Result {

	private String status, memo, result;

	public Result(String raw) {
		raw = raw == null ? "" : raw;
		status = value(raw, "resultStatus");
		memo = value(raw, "memo");
		result = value(raw, "result");
	}

	private static String value(String raw, String key) {
		int start = raw.indexOf(key + "={");
		if (start < 0)
			return "";
		// For "resultStatus={9000};" start moves from 0 to 14, and the "};" at 18 yields "9000".
		// The last field has no "};" after it, so it ends at the final brace.
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		if (end < 0)
			end = raw.lastIndexOf('}');
		return end < start ? "" : raw.substring(start, end);
	}

	public String getResult() {
		return memo.length() > 0 ? memo : result;
	}

	@Override
	public String toString() {
		return status;
	}
}
