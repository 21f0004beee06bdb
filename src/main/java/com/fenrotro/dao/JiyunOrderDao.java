/*
 * Submits an order and its payment to the server. commitorder replaces the successful reply's data
 * with its orderid string; a missing orderid is reported as 106 and other errors as 107.
 */
package com.fenrotro.dao;

import android.content.Context;

import com.fenrotro.bean.ResultDesc;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JiyunOrderDao extends BaseDao {
	public JiyunOrderDao(Context context) {
		super(context);
	}

	public ResultDesc commitorder(String postdata) {
		resultDesc = new ResultDesc();
		resultDesc = this.httpinvoke("https://api.example:8080/phoneGCommitOrder.action",
				postdata);
		if (resultDesc.isSuccess()) {
			JSONObject json = (JSONObject) resultDesc.getData();
			try {
				String data_orderid = json.getString("orderid");
				resultDesc.setData(data_orderid);

			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {

				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;

	}

	/**
	 * The payment reply is returned just as httpinvoke produced it, with no parsing and no success
	 * check.
	 */
	public ResultDesc commitpay(String postdata) {
		resultDesc = new ResultDesc();
		resultDesc = this
				.httpinvoke("https://api.example:8080/phoneGCommitPay.action", postdata);
		return resultDesc;
	}
}
