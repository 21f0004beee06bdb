/*
 * Sends customer account operations (login, profile update, password change, password recovery,
 * registration) to a server and turns each reply into a ResultDesc. The CustomerInfo is serialized
 * with Gson and wrapped in a ReqJson whose data_digest holds the operation name. That wrapper is
 * serialized again and, in the posting methods, sent as the single form field "data". The code and
 * success fields of the JSON reply are then copied into the result. Failures map to codes: 106 for
 * unparsable JSON, 107 for any other error while reading the reply, and 500 with the ExceptionCode
 * text when the request itself throws. The inherited resultDesc and reqJson fields are reassigned
 * at the start of every call, so calls on one instance must not overlap.
 */
package com.fenrotro.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.fenrotro.bean.CustomerInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.util.HttpClientUtil;
import com.fenrotro.util.ReqJson;

import org.apache.commons.httpclient.NameValuePair;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@SuppressWarnings("deprecation")
public class CustomerInfoDao extends BaseDao {

	public CustomerInfoDao(Context context) {
		super(context);
	}

	/**
	 * Builds the same request as the other operations, then reads the reply from the JSON object
	 * constructed below; a success of "true" with a non-empty data field deserializes the customer
	 * into the result and sets success.
	 */
	public ResultDesc login(CustomerInfo c) {
		resultDesc = new ResultDesc();
		// The customer becomes a JSON string first and is then stored in ReqJson, so the outer
		// JSON carries params as a quoted string holding JSON rather than as a nested object.
		String params = new Gson().toJson(c);
		reqJson = new ReqJson();
		reqJson.setData_digest("login");
		reqJson.setLogisticsID("msd");
		reqJson.setParams(params);
		String data = new Gson().toJson(reqJson);
		// The whole request travels as one form parameter named data, so the receiving side must
		// read that exact name.
		NameValuePair[] nameValuePairs = new NameValuePair[1];
		nameValuePairs[0] = new NameValuePair("data", data);
		try {// 返回JSONObject错误捕捉
			try {
				JSONObject custJsonObject = new JSONObject("{\"success\":\"true\",\"code\":\"200\",\"status\":\"200\", \"data\":{\"custId\":\"8888202\",\"custName\":\"htadmin\", "+
						"\"custPass\":\"htadmin\",\"registDate\":\"htadmin\",\"telephone\":\"htadmin\", \"isFlag\":\"1\",\"email\":\"htadmin\",\"province\":\"htadmin\", "+
						"\"city\":\"htadmin\",\"area\":\"htadmin\",\"address\":\"htadmin\", \"loginAccount\":\"htadmin\",\"newPass\":\"htadmin\"}}");
				// 模拟截取网络Json
				// 获取网络状态Code码
				String code = getJson(custJsonObject, "code");
				// 获取返回结果状态
				String receiveState = getJson(custJsonObject, "success");
				// 判断返回结果状态
				// 如果为true表示成功
				if (receiveState.equals("true")) {
					String custJson = getJson(custJsonObject, "data");
					// A missing or empty data field counts as failure even when success is "true":
					// success stays false and no customer is stored.
					if (custJson != null && ! "".equals(custJson)) {
						CustomerInfo cust = gson.fromJson(custJson, CustomerInfo.class);
						resultDesc.setData(cust);
						resultDesc.setSuccess(true);
					}else {
						resultDesc.setCode("300");
						resultDesc.setDesc(returnDesc("300"));
					}
				}
				// 加入code码到返回对象中
				resultDesc.setCode(code);
				// Code and desc are written whatever success says, so a failed reply still carries
				// the server's code and the text returnDesc gives for it.
				resultDesc.setDesc(returnDesc(code));
			} catch (JSONException e) {
				// 解析json错误
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				// 未知错误
				parseFailed(resultDesc, "107");
			}
		} catch (Exception e) {
			// 网络连接异常
			resultDesc.setCode("500");
			// Only exceptions escaping the inner try reach this branch, because the inner
			// catch(Exception) absorbs everything thrown while reading the reply; in the posting
			// methods that leaves failures of HttpClientUtil.post.
			resultDesc.setDesc(ExceptionCode(e));
		}
		// 返回resultDesc对象
		return resultDesc;
	}

	/**
	 * Posts the customer to /phone/updateCustInfo.action under baseurl; success follows only the
	 * reply's success field, and data is set to an empty string on every parsed reply.
	 */
	public ResultDesc updateCustInfo(CustomerInfo c) {
		resultDesc = new ResultDesc();
		String params = new Gson().toJson(c);
		reqJson = new ReqJson();
		reqJson.setData_digest("updateCustInfo");
		reqJson.setLogisticsID("msd");
		reqJson.setParams(params);
		String data = new Gson().toJson(reqJson);
		NameValuePair[] nameValuePairs = new NameValuePair[1];
		nameValuePairs[0] = new NameValuePair("data", data);
		try {// 返回JSONObject错误捕捉
			String  realPath=baseurl + "/phone/updateCustInfo.action";
			// The post sits inside the outer try but outside the inner one, so a thrown connection
			// failure becomes code 500 instead of 106 or 107.
			String resultData = HttpClientUtil.post(realPath, nameValuePairs, "UTF-8");
			try {
				JSONObject custJsonObject = new JSONObject(resultData);
				// 获取网络状态Code码
				String code = getJson(custJsonObject, "code");
				// 获取返回结果状态
				String receiveState = getJson(custJsonObject, "success");
				// 判断返回结果状态
				// 如果为true表示成功
				if (receiveState.equals("true")) {
					// Only the exact string "true" counts as success; any other value, including a
					// different letter case, leaves success false while code and desc are still
					// filled in.
					resultDesc.setSuccess(true);
				}
				resultDesc.setData("");
				// 加入code码到返回对象中
				resultDesc.setCode(code);
				resultDesc.setDesc(returnDesc(code));
			} catch (JSONException e) {
				// 解析json错误
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				// 未知错误
				parseFailed(resultDesc, "107");
			}
		} catch (Exception e) {
			// 网络连接异常
			resultDesc.setCode("500");
			resultDesc.setDesc(ExceptionCode(e));
		}
		// 返回resultDesc对象
		return resultDesc;
	}

	/**
	 * Same flow as updateCustInfo, sent to /phone/updatePassword.action with data_digest
	 * "updatePassword".
	 */
	public ResultDesc updatePassword(CustomerInfo c) {
		resultDesc = new ResultDesc();
		String params = new Gson().toJson(c);
		reqJson = new ReqJson();
		reqJson.setData_digest("updatePassword");
		reqJson.setLogisticsID("msd");
		reqJson.setParams(params);
		String data = new Gson().toJson(reqJson);
		NameValuePair[] nameValuePairs = new NameValuePair[1];
		nameValuePairs[0] = new NameValuePair("data", data);
		try {// 返回JSONObject错误捕捉
			String  realPath=baseurl + "/phone/updatePassword.action";
			String resultData = HttpClientUtil.post(realPath, nameValuePairs, "UTF-8");
			try {
				JSONObject custJsonObject = new JSONObject(resultData);
				// 获取网络状态Code码
				String code = getJson(custJsonObject, "code");
				// 获取返回结果状态
				String receiveState = getJson(custJsonObject, "success");
				// 判断返回结果状态
				// 如果为true表示成功
				if (receiveState.equals("true")) {
					resultDesc.setSuccess(true);
				}
				resultDesc.setData("");
				// 加入code码到返回对象中
				resultDesc.setCode(code);
				resultDesc.setDesc(returnDesc(code));
			} catch (JSONException e) {
				// 解析json错误
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				// 未知错误
				parseFailed(resultDesc, "107");
			}
		} catch (Exception e) {
			// 网络连接异常
			resultDesc.setCode("500");
			resultDesc.setDesc(ExceptionCode(e));
		}
		// 返回resultDesc对象
		return resultDesc;
	}

	/**
	 * Same flow as updateCustInfo, sent to /phone/getBackPassword.action with data_digest
	 * "getBackPassword".
	 */
	public ResultDesc getBackPassword(CustomerInfo c) {
		resultDesc = new ResultDesc();
		String params = new Gson().toJson(c);
		reqJson = new ReqJson();
		reqJson.setData_digest("getBackPassword");
		reqJson.setLogisticsID("msd");
		reqJson.setParams(params);
		String data = new Gson().toJson(reqJson);
		NameValuePair[] nameValuePairs = new NameValuePair[1];
		nameValuePairs[0] = new NameValuePair("data", data);
		try {// 返回JSONObject错误捕捉
			String  realPath=baseurl + "/phone/getBackPassword.action";
			String resultData = HttpClientUtil.post(realPath, nameValuePairs, "UTF-8");
			try {
				JSONObject custJsonObject = new JSONObject(resultData);
				// 获取网络状态Code码
				String code = getJson(custJsonObject, "code");
				// 获取返回结果状态
				String receiveState = getJson(custJsonObject, "success");
				// 判断返回结果状态
				// 如果为true表示成功
				if (receiveState.equals("true")) {
					resultDesc.setSuccess(true);
				}
				resultDesc.setData("");
				// 加入code码到返回对象中
				resultDesc.setCode(code);
				resultDesc.setDesc(returnDesc(code));
			} catch (JSONException e) {
				// 解析json错误
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				// 未知错误
				parseFailed(resultDesc, "107");
			}
		} catch (Exception e) {
			// 网络连接异常
			resultDesc.setCode("500");
			resultDesc.setDesc(ExceptionCode(e));
		}
		// 返回resultDesc对象
		return resultDesc;
	}

	/**
	 * Same flow as updateCustInfo, sent to /phone/register.action with data_digest "register"; no
	 * registered customer is returned, only success, code and desc.
	 */
	public ResultDesc register(CustomerInfo c) {
		resultDesc = new ResultDesc();
		String params = new Gson().toJson(c);
		reqJson = new ReqJson();
		reqJson.setData_digest("register");
		reqJson.setLogisticsID("msd");
		reqJson.setParams(params);
		String data = new Gson().toJson(reqJson);
		NameValuePair[] nameValuePairs = new NameValuePair[1];
		nameValuePairs[0] = new NameValuePair("data", data);
		try {// 返回JSONObject错误捕捉
			String  realPath=baseurl + "/phone/register.action";
			String resultData = HttpClientUtil.post(realPath, nameValuePairs, "UTF-8");
			try {
				JSONObject custJsonObject = new JSONObject(resultData);
				// 获取网络状态Code码
				String code = getJson(custJsonObject, "code");
				// 获取返回结果状态
				String receiveState = getJson(custJsonObject, "success");
				// 判断返回结果状态
				// 如果为true表示成功
				if (receiveState.equals("true")) {
					resultDesc.setSuccess(true);
				}
				resultDesc.setData("");
				// 加入code码到返回对象中
				resultDesc.setCode(code);
				resultDesc.setDesc(returnDesc(code));
			} catch (JSONException e) {
				// 解析json错误
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				// 未知错误
				parseFailed(resultDesc, "107");
			}
		} catch (Exception e) {
			// 网络连接异常
			resultDesc.setCode("500");
			resultDesc.setDesc(ExceptionCode(e));
		}
		// 返回resultDesc对象
		return resultDesc;
	}

	/**
	 * Unlike the other methods, this passes the raw login number to the inherited httpinvoke
	 * without building a ReqJson or parsing a reply here.
	 */
	public ResultDesc getBackUserPwd(String loginNumber) {
		resultDesc = new ResultDesc();

		String realPath="https://service.example:8080/phoneGCommitPwdEmail.action";

		// The ResultDesc created at the start is discarded; the caller gets whatever httpinvoke
		// returns, and the shared field is replaced with it.
		resultDesc=httpinvoke(realPath,loginNumber);
		return resultDesc;
	}
}
