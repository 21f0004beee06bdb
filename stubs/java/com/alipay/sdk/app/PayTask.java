/*
 * Answers payV2 from a static flag: the Activity and showLoading are ignored, whereas the SDK
 * shows its loading view when showLoading is true.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is not served): no Alipay
 * client, no network. payV2 answers unpaid (resultStatus 6001, cancelled) unless a test has called
 * setPaid(true); paid, it answers 9000 with a result JSON holding alipay_trade_app_pay_response
 * (out_trade_no, trade_no, total_amount, timestamp) taken from the orderInfo it was given
 * (key=value pairs joined by &amp;, URL-encoded, biz_content a JSON object).
 */
public class PayTask {
	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** Set by a test: true makes the following payments succeed, false (the default) fail. */
	public static void setPaid(boolean b) {
		paid = b;
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> r = new HashMap<String, String>();
		if (!paid) {
			r.put("resultStatus", "6001");
			r.put("result", "");
			r.put("memo", "用户取消");
			return r;
		}
		try {
			Map<String, String> info = new HashMap<String, String>();
			for (String pair : orderInfo.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) info.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			JSONObject biz = new JSONObject(info.containsKey("biz_content") ? info.get("biz_content") : "{}");
			JSONObject pay = new JSONObject();
			pay.put("code", "10000");
			pay.put("msg", "Success");
			pay.put("out_trade_no", biz.optString("out_trade_no"));
			pay.put("trade_no", "2024" + System.currentTimeMillis());
			pay.put("total_amount", biz.optString("total_amount"));
			pay.put("timestamp", info.containsKey("timestamp") ? info.get("timestamp") : "");
			JSONObject result = new JSONObject();
			result.put("alipay_trade_app_pay_response", pay);
			result.put("sign_type", "RSA2");
			r.put("resultStatus", "9000");
			r.put("result", result.toString());
			r.put("memo", "");
		} catch (JSONException e) {
			r.put("resultStatus", "4000");
			r.put("result", "");
			r.put("memo", "订单信息错误");
		} catch (UnsupportedEncodingException e) {
			r.put("resultStatus", "4000");
			r.put("result", "");
			r.put("memo", "订单信息错误");
		}
		return r;
	}
}
