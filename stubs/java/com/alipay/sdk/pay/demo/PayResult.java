/*
 * Holds the three entries of a payV2 result map; a null map leaves them all null.
 */
package com.alipay.sdk.pay.demo;

import java.util.Map;

/**
 * Stand-in for the PayResult class of the Alipay SDK's demo (outside code, not served): reads
 * resultStatus, result and memo from the map PayTask.payV2 returns.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
