/*
 * Shared base for the DAO classes. httpinvoke posts one form field named udata to a URL, runs the
 * response through JsonRNT, parses it as JSON, and packs the status, message and whole object into
 * a ResultDesc. Subclasses parse that object further and report their parse errors through
 * parseFailed, whose codes returnDesc turns into messages. ExceptionCode turns transport
 * exceptions into localized messages using the Context. The remaining helpers convert line breaks
 * and tabs to and from the tokens okrnok, okrok, oknok and oktok, or strip them out.
 */
package com.fenrotro.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.util.HttpClientUtil;
import com.fenrotro.util.JsonRNT;
import com.fenrotro.util.ReqJson;
import com.teldavio.jyjyhk.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class BaseDao {
	public Gson gson = new Gson();
	protected ReqJson reqJson;
	/**
	 * Each subclass call overwrites this field, so its value holds only until the next call.
	 */
	protected ResultDesc resultDesc;
	public static final String baseurl = "https://server.example:8080/";
	public static final String URL = "https://localhost:8080/";

	/**
	 * Used only by ExceptionCode to load string resources.
	 */
	private Context context;

	public BaseDao(Context context) {
		this.context = context;
	}

	// 请求数据返回接收模式
	public ResultDesc httpinvoke(String url, String parameters) {
		Boolean succ = false;
		ResultDesc resultDesc = new ResultDesc();
		NameValuePair[] params = { new NameValuePair("udata", parameters), };
		try {
			// Any exception from the post becomes code 500 with a message from ExceptionCode.
			String data = HttpClientUtil.post(url, params, "UTF-8");
			// 返回数据不为空
			if (!"".equals(data)) {
				try {
					// 解密
					data = JsonRNT.getInstance().rntEncode(data);
					JSONObject json = new JSONObject(data);
					// getJson returns "" for a missing field, so a body without status never
					// succeeds; only the exact text "200" counts as success.
					String status = getJson(json, "status");
					String desc = getJson(json, "message");
					if (status.equals("200")) {
						succ = true;
					}
					resultDesc.setCode(status);
					resultDesc.setDesc(desc);
					resultDesc.setSuccess(succ);
					if (succ) {
						// The parsed object is stored in both branches, so callers can read server
						// fields even when the request failed.
						resultDesc.setData(json);
					} else {
						resultDesc.setData(json);
					}
				} catch (JSONException e) {
					resultDesc.setCode("106");
					resultDesc.setDesc(this.returnDesc("106"));// 解析出错
				} catch (Exception e) {
					resultDesc.setCode("107");
					resultDesc.setDesc(this.returnDesc("107"));// 解析出错
				}
			}
		} catch (Exception e) {
			resultDesc.setCode("500");
			resultDesc.setDesc(ExceptionCode(e));
		}

		return resultDesc;
	}

	// 返回数据解析出错：记下错误代码及说明，结果为失败
	protected void parseFailed(ResultDesc resultDesc, String code) {
		// Forcing success to false means a response with status 200 that then fails to parse is
		// reported as failed.
		resultDesc.setCode(code);
		resultDesc.setDesc(returnDesc(code));
		resultDesc.setSuccess(false);
	}

	public String ExceptionCode(Exception e) {
		// Order matters: SocketTimeoutException, ConnectTimeoutException and HttpException are all
		// IOException subclasses, so they must be tested before the general IOException branch.
		if (e instanceof HttpException) {
			return context.getString(R.string.networkFailure);
		} else if (e instanceof SocketTimeoutException) {
			return context.getString(R.string.responseTimeout);
		} else if (e instanceof ConnectTimeoutException) {
			return context.getString(R.string.requestTimeout);
		} else if (e instanceof IOException) {
			return context.getString(R.string.networkAnomaly);
		} else {
			return context.getString(R.string.canNotGetConnected);
		}
	}

	// 读取字段值，失败时返回空串
	public String getJson(JSONObject json, String f) {
		try {
			return json.getString(f);
		} catch (Exception e) {
			return "";
		}
	}

	// 返回错误代码信息
	public String returnDesc(String code) {
		// code must be numeric, or parseInt throws NumberFormatException; codes not listed return
		// an empty string.
		switch (Integer.parseInt(code)) {
		case 101:
			return "服务器网络连接失败";
		case 102:
			return "服务器响应超时";
		case 103:
			return "服务器请求超时";
		case 104:
			return "服务器网络异常";
		case 105:
			return "服务器网络连接失败";
		case 106:
			return "响应数据格式转换错误";
		case 107:
			return "响应数据格式转换异常";
		case 108:
			return "没有找到指定文件夹";
		case 109:
			return "空值异常";

		case 300:
			return "没有记录";
		case 400:
			return "请求参数格式错误";
		case 401:
			return "签名错误";
		case 1100:
			return "登录成功";
		case 1101:
			return "账号格式错误";
		case 1102:
			return "账号不存在";
		case 1103:
			return "密码错误";
		case 1104:
			return "账号未激活";
		case 1105:
			return "账号已被注册";
		case 1106:
			return "邮箱或者手机号码格式错误";
		case 1107:
			return "手机号已经被使用";
		case 1108:
			return "邮箱已经被使用";
		case 1200:
			return "注册成功";
		case 1201:
			return "稍后将密码以邮件方式发送致您的邮箱";
		case 1202:
			return "稍后将密码以短信方式发送致您的手机";
		case 1203:
			return "该运单号您已投诉过";
		case 1205:
			return "寄件人地址信息无法获取百度定位";
		case 1207:
			return "请在数据库配置跟踪查询接口";
		case 1208:
			return "日期格式错误";
		case 1300:
			return "下单成功";
		case 3101:
			return "请在服务器配置跟踪查询接口";
		case 210:
			return "插入成功";
		case 220:
			return "更新成功";
		case 230:
			return "删除成功 ";
		case 500:
			return "服务器系统异常";
		default:
			return "";
		}
	}

	// 回车换行替换
	public String torn(String v) {
		String r = v;
		// Reverses tookrnok, so "aokrnokb" becomes "a\r\nb"; replaceAll reads each token as a
		// regular expression, and here every token matches literally.
		r = r.replaceAll("okrnok", "\r\n");
		r = r.replaceAll("okrok", "\r");
		r = r.replaceAll("oknok", "\n");
		r = r.replaceAll("oktok", "\t");
		return r;
	}

	// 回车换行编码
	public String tookrnok(String v) {
		String r = v;
		// \r\n is replaced before the single characters, so a CRLF pair becomes one okrnok token
		// rather than okrok followed by oknok; "a\r\nb" gives "aokrnokb".
		r = r.replaceAll("\r\n", "okrnok");
		r = r.replaceAll("\r", "okrok");
		r = r.replaceAll("\n", "oknok");
		r = r.replaceAll("\t", "oktok");
		return r;
	}

	// 去除回车换行及其编码
	public String toemptyrn(String v) {
		String r = v;
		// Raw characters are removed first and the encoded tokens after, so text in either form
		// ends up without breaks or tabs.
		r = r.replaceAll("\r\n", "");
		r = r.replaceAll("\r", "");
		r = r.replaceAll("\n", "");
		r = r.replaceAll("\t", "");
		r = r.replaceAll("okrnok", "");
		r = r.replaceAll("okrok", "");
		r = r.replaceAll("oknok", "");
		r = r.replaceAll("oktok", "");
		return r;
	}

}
