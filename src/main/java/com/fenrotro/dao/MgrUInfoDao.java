/*
 * Wraps the courier backend's user-account endpoints for the Android client: profile, password,
 * registration, feedback, news, push messages, address book, share links, pickup codes and
 * coupons. Most methods hand a prepared JSON string to the inherited httpinvoke. When it reports
 * success, they walk the returned JSONObject's arrays into bean objects and store them back into
 * the same ResultDesc with setData. getBackPassword and register instead wrap a CustomerInfo in a
 * ReqJson envelope and post it themselves through HttpClientUtil. Every method overwrites the
 * inherited resultDesc field, so that field reflects only the most recent call. Parse failures go
 * through parseFailed with code 106 for JSON errors and 107 for anything else.
 */
package com.fenrotro.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.fenrotro.bean.AccAddr;
import com.fenrotro.bean.CoNews;
import com.fenrotro.bean.Coupon;
import com.fenrotro.bean.CustomerInfo;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.bean.FeeBack;
import com.fenrotro.bean.PushCode;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.WebKv;
import com.fenrotro.util.HttpClientUtil;
import com.fenrotro.util.JsonRNT;
import com.fenrotro.util.ReqJson;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Relies on BaseDao for httpinvoke, parseFailed, getJson, returnDesc and ExceptionCode, and for
 * the baseurl, resultDesc and reqJson fields it writes to.
 */
public class MgrUInfoDao extends BaseDao {

	/**
	 * The Context goes straight to BaseDao; nothing else is initialised here.
	 */
	public MgrUInfoDao(Context context) {
		super(context);
	}

	// 获取用户基本信息
	public ResultDesc getuinfo(String udata) {
		resultDesc = new ResultDesc();
		// The endpoint is an absolute address passed to httpinvoke, which both sends udata and
		// reports success; baseurl is not used on this path.
		String href = "https://api.courier.example:8080/phoneGMgrUInfo.action";
		// 行为和数据
		resultDesc = httpinvoke(href, udata);
		if (resultDesc.isSuccess()) {
			// On success httpinvoke leaves the parsed response in data, and the cast to JSONObject
			// relies on that.
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {
				// A single EmployeeInfo is filled on every pass, so with several array entries the
				// last one wins. An empty array returns an EmployeeInfo with no fields set, still
				// marked successful.
				EmployeeInfo employeeInfo = new EmployeeInfo();
				for (int i = 0; i < json_o.getJSONArray("data").length(); i++) {
					// k_no is read with getInt, so a non-numeric value raises JSONException and
					// the call ends with code 106; every other field is read as a string.
					JSONObject json_dataJSONOBJ = (JSONObject) json_o
							.getJSONArray("data").get(i);
					// 用户基本信息
					Integer kno = json_dataJSONOBJ.getInt("k_no");
					String uphone = json_dataJSONOBJ.getString("phone");
					String linkman = json_dataJSONOBJ.getString("linkman");
					String address = json_dataJSONOBJ.getString("address");
					// The address arrives encoded and is decoded with JsonRNT before storing; the
					// other fields are used as sent.
					address = JsonRNT.getInstance().rntDecode(address);
					String nation = json_dataJSONOBJ.getString("nation");
					String city = json_dataJSONOBJ.getString("city");
					String post_code = json_dataJSONOBJ.getString("post_code");
					String email = json_dataJSONOBJ.getString("email");
					String b_email = json_dataJSONOBJ.getString("b_email");
					// 操作对象
					
					employeeInfo.setKno(kno);
					employeeInfo.setUphone(uphone);
					employeeInfo.setLinkman(linkman);
					employeeInfo.setAddress(address);
					employeeInfo.setNation(nation);
					employeeInfo.setCity(city);
					employeeInfo.setPost_code(post_code);
					employeeInfo.setEmail(email);
					employeeInfo.setB_email(b_email);
				}
				// This replaces the raw JSONObject in data, so callers can cast data to
				// EmployeeInfo only when isSuccess is true.
				resultDesc.setData(employeeInfo);
			} catch (JSONException e) {
				// The catch order matters: JSONException is caught first to give 106, and anything
				// else, such as a failed cast, gives 107.
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}

	// 用户更新基本信息
	public ResultDesc updateuinfo(String uinfo) {
		// The whole payload is encoded with JsonRNT before sending, unlike updatePassword, which
		// sends its argument as given.
		uinfo = JsonRNT.getInstance().rntEncode(uinfo);
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneUMgrUInfo.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		return resultDesc;
	}
	
	// 用户更新密码
	public ResultDesc updatePassword(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneUMgrUPwd.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		return resultDesc;
	}
	
	// 用户注册
	public ResultDesc phoneGReg(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGReg.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		if (resultDesc.isSuccess()) {
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {

				// Here data is a single object, not an array as in getuinfo, so a missing or
				// array-valued data raises JSONException.
				JSONObject json_dataJSONOBJ = json_o.getJSONObject("data");
				// 用户基本信息
				String uid = json_dataJSONOBJ.getString("uid");
				String uname_id = json_dataJSONOBJ.getString("uname_id");
				String uname = json_dataJSONOBJ.getString("uname");
				String employee_id = json_dataJSONOBJ.getString("employee_id");
				String employee_name = json_dataJSONOBJ
						.getString("employee_name");
				String site_id = json_dataJSONOBJ.getString("site_id");
				String site_name = json_dataJSONOBJ.getString("site_name");
				String b_guoji = json_dataJSONOBJ.getString("b_guoji");
				// The eight values go out in a fixed order: uid, uname_id, uname, employee_id,
				// employee_name, site_id, site_name, b_guoji. Callers read them by index, so this
				// order must not change.
				resultDesc.setData(new Object[] { uid, uname_id, uname,
						employee_id, employee_name, site_id, site_name, b_guoji });
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
	
	// 忘记密码
	public ResultDesc getBackPassword(CustomerInfo customer) {
		resultDesc = new ResultDesc();
		// 用户账号参数
		String data_params = new Gson().toJson(customer);
		// 生成请求报文
		reqJson = new ReqJson();
		// The envelope names the operation in data_digest and carries the Gson-serialised customer
		// as params. The whole envelope is then serialised again and sent as the single form field
		// data.
		reqJson.setData_digest("getBackPassword");
		reqJson.setLogisticsID("msd");
		reqJson.setParams(data_params);
		String requestdata = new Gson().toJson(reqJson);
		// 请求方式
		NameValuePair[] params = new NameValuePair[] { new NameValuePair("data",
				requestdata) };
		// Unlike the httpinvoke calls, this endpoint is built from the inherited baseurl.
		String url = baseurl + "/phone/getBackPassword.action";
		try {
			// A transport failure skips parsing and lands in the outer catch, which reports code
			// 500 with a text from ExceptionCode.
			String data = HttpClientUtil.post(url, params, "UTF-8");
			try {
				JSONObject node = new JSONObject(
						data);
				String code = super.getJson(node, "code");
				String success = super.getJson(node, "success");
				String dataparams = "";
				// Only the exact string true sets success. Any other value leaves success unset,
				// but the response still carries its code and the description returnDesc maps it
				// to.
				if (success.equals("true")) {
					resultDesc.setSuccess(true);
				}
				// This call returns no payload; on a parsed response data is always the empty
				// string.
				resultDesc.setData(dataparams);
				resultDesc.setCode(code);
				resultDesc.setDesc(super.returnDesc(code));
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		} catch (Exception e) {
			resultDesc.setCode("500");
			String m = super.ExceptionCode(e);
			resultDesc.setDesc(m);
		}
		return resultDesc;
	}
	
	// 注册账号
	public ResultDesc register(CustomerInfo customer) {
		resultDesc = new ResultDesc();
		// 用户账号参数
		String data_params = new Gson().toJson(customer);
		// 生成请求报文
		reqJson = new ReqJson();
		// Uses the same envelope and post sequence as getBackPassword, differing only in the
		// data_digest value and the endpoint path.
		reqJson.setData_digest("register");
		reqJson.setLogisticsID("msd");
		reqJson.setParams(data_params);
		String requestdata = new Gson().toJson(reqJson);
		// 请求方式
		NameValuePair[] params = new NameValuePair[] { new NameValuePair("data",
				requestdata) };
		String url = baseurl + "/phone/register.action";
		try {
			String data = HttpClientUtil.post(url, params, "UTF-8");
			try {
				JSONObject node = new JSONObject(
						data);
				String code = super.getJson(node, "code");
				String success = super.getJson(node, "success");
				String dataparams = "";
				if (success.equals("true")) {
					resultDesc.setSuccess(true);
				}
				resultDesc.setData(dataparams);
				resultDesc.setCode(code);
				resultDesc.setDesc(super.returnDesc(code));
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		} catch (Exception e) {
			resultDesc.setCode("500");
			String m = super.ExceptionCode(e);
			resultDesc.setDesc(m);
		}
		return resultDesc;
	}

	// 获取用户反馈信息
	public ResultDesc trackfeebacks(String udata) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGTrackFeeBacks.action";
		// 行为和数据
		resultDesc = httpinvoke(href, udata);
		if (resultDesc.isSuccess()) {
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {
				// Entries from data_title are appended first and entries from data_dtl after them,
				// all as FeeBack objects in one list. The list order is therefore every data_title
				// row followed by every data_dtl row.
				List<FeeBack> feeBacks = new ArrayList<FeeBack>();
				for (int i = 0; i < json_o.getJSONArray("data_title").length(); i++) {
					JSONObject json_dataJSONOBJ = (JSONObject) json_o
							.getJSONArray("data_title").get(i);
					String id = json_dataJSONOBJ.getString("id");
					String k_no = json_dataJSONOBJ.getString("k_no");
					String rem = json_dataJSONOBJ.getString("rem");
					String u_id = json_dataJSONOBJ.getString("u_id");
					String u_name = json_dataJSONOBJ.getString("u_name");
					String u_at = json_dataJSONOBJ.getString("u_at");
					// The token teldavio stands for a line break in the text and is turned into
					// CRLF. replaceAll treats it as a regex, which matches literally because it
					// has no special characters.
					rem = rem.replaceAll("teldavio", "\r\n");
					// The server may send the literal string null for a missing time; it becomes
					// empty so it is not shown as text.
					if ("null".equals(u_at)) {
						u_at = "";
					}
					// Keeps the first 19 characters, the length of yyyy-MM-dd HH:mm:ss, dropping
					// any tail such as a trailing .0; shorter strings pass unchanged.
					if (u_at.length() > 19) {
						u_at = u_at.substring(0, 19);
					}
					// 操作对象
					FeeBack feeback = new FeeBack();
					// The bean is added before its setters run. The list holds the reference, so
					// the fields set afterwards still appear.
					feeBacks.add(feeback);
					feeback.setId(id);
					feeback.setK_no(k_no);
					feeback.setRem(rem);
					feeback.setU_id(u_id);
					feeback.setU_name(u_name);
					feeback.setU_at(u_at);
				}
				
				// Applies the same field handling as the data_title loop; a change to one loop
				// should be mirrored in the other.
				for (int i = 0; i < json_o.getJSONArray("data_dtl").length(); i++) {
					JSONObject json_dataJSONOBJ = (JSONObject) json_o
							.getJSONArray("data_dtl").get(i);
					String id = json_dataJSONOBJ.getString("id");
					String k_no = json_dataJSONOBJ.getString("k_no");
					String rem = json_dataJSONOBJ.getString("rem");
					String u_id = json_dataJSONOBJ.getString("u_id");
					String u_name = json_dataJSONOBJ.getString("u_name");
					String u_at = json_dataJSONOBJ.getString("u_at");
					rem = rem.replaceAll("teldavio", "\r\n");
					if ("null".equals(u_at)) {
						u_at = "";
					}
					if (u_at.length() > 19) {
						u_at = u_at.substring(0, 19);
					}
					// 操作对象
					FeeBack feeback = new FeeBack();
					feeBacks.add(feeback);
					feeback.setId(id);
					feeback.setK_no(k_no);
					feeback.setRem(rem);
					feeback.setU_id(u_id);
					feeback.setU_name(u_name);
					feeback.setU_at(u_at);
				}
				resultDesc.setData(feeBacks);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
	// 用户反馈操作
	public ResultDesc updatefeebacks(String param_json) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneUMgrKhan.action";
		// 行为和数据
		resultDesc = httpinvoke(href, param_json);
		return resultDesc;
	}

	// 获取键值列表
	public ResultDesc trackwebkvs(String param_json) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGWebkvs.action";
		// 行为和数据
		resultDesc = httpinvoke(href, param_json);
		if (resultDesc.isSuccess()) {
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {
				// Each data entry becomes a WebKv holding its k and v strings, in server order;
				// duplicate keys are kept.
				List<WebKv> webkvs = new ArrayList<WebKv>();
				for (int i = 0; i < json_o.getJSONArray("data").length(); i++) {
					JSONObject json_dataJSONOBJ = (JSONObject) json_o
							.getJSONArray("data").get(i);
					String k = json_dataJSONOBJ.getString("k");
					String v = json_dataJSONOBJ.getString("v");
					WebKv webkv = new WebKv();
					webkvs.add(webkv);
					webkv.setK(k);
					webkv.setV(v);
				}
				resultDesc.setData(webkvs);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
	
	// 获取动态列表
	public ResultDesc trackconews(String param_json) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGTrackCoNews.action";
		// 行为和数据
		resultDesc = httpinvoke(href, param_json);
		if (resultDesc.isSuccess()) {
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {
				List<CoNews> conews = new ArrayList<CoNews>();
				for (int i = 0; i < json_o.getJSONArray("data").length(); i++) {
					JSONObject json_dataJSONOBJ = (JSONObject) json_o
							.getJSONArray("data").get(i);
					String id = json_dataJSONOBJ.getString("id");
					String k_no = json_dataJSONOBJ.getString("k_no");
					String title = json_dataJSONOBJ.getString("title");
					String rem = json_dataJSONOBJ.getString("rem");
					String at = json_dataJSONOBJ.getString("at");
					// Applies the same line-break token, null handling and 19-character cut as
					// trackfeebacks, here on the at field.
					rem = rem.replaceAll("teldavio", "\r\n");
					if ("null".equals(at)) {
						at = "";
					}
					if (at.length() > 19) {
						at = at.substring(0, 19);
					}
					CoNews news = new CoNews();
					conews.add(news);
					news.setId(id);
					news.setK_no(k_no);
					news.setTitle(title);
					news.setRem(rem);
					news.setAt(at);
				}
				resultDesc.setData(conews);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
	
	// 获取推送消息列表
	public ResultDesc trackpushnews(String param_json) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGTrackPushs.action";
		// 行为和数据
		resultDesc = httpinvoke(href, param_json);
		if (resultDesc.isSuccess()) {
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {
				// Push messages reuse the CoNews bean. k_no is not read, and b_readed is carried
				// as the string the server sent.
				List<CoNews> conews = new ArrayList<CoNews>();
				for (int i = 0; i < json_o.getJSONArray("data").length(); i++) {
					JSONObject json_dataJSONOBJ = (JSONObject) json_o
							.getJSONArray("data").get(i);
					String id = json_dataJSONOBJ.getString("id");//编号
					String title = json_dataJSONOBJ.getString("title");
					String rem = json_dataJSONOBJ.getString("rem");// 内容 
					String at = json_dataJSONOBJ.getString("at");
					String b_readed = json_dataJSONOBJ.getString("b_readed");
					rem = rem.replaceAll("teldavio", "\r\n");
					if ("null".equals(at)) {
						at = "";
					}
					if (at.length() > 19) {
						at = at.substring(0, 19);
					}
					CoNews news = new CoNews();
					conews.add(news);
					news.setId(id);
					news.setTitle(title);
					news.setRem(rem);
					news.setAt(at);
					news.setB_readed(b_readed);
				}
				resultDesc.setData(conews);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
	
	// 获取用户地址簿
	public ResultDesc gCustAddr(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGCustAddr.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		if (resultDesc.isSuccess()) {
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {
				AccAddr accAddr = new AccAddr();
				// Only the first entry of data is used. With an empty array an AccAddr with no
				// fields set is returned, still marked successful.
				if(json_o.getJSONArray("data").length()>0)
				{
					JSONObject json_dataJSONOBJ = (JSONObject) json_o
							.getJSONArray("data").get(0);
					// 地址信息
				
					String phone = json_dataJSONOBJ.getString("phone");
					String linkman = json_dataJSONOBJ.getString("linkman");
					String address = json_dataJSONOBJ.getString("address");
					// As in getuinfo, only the address is JsonRNT-decoded.
					address = JsonRNT.getInstance().rntDecode(address);
					String post_code = json_dataJSONOBJ.getString("post_code");
					String nation = json_dataJSONOBJ.getString("nation");
					String city = json_dataJSONOBJ.getString("city");
					// 操作对象
					accAddr.setPhone(phone);
					accAddr.setLinkman(linkman);
					accAddr.setAddress(address);
					accAddr.setPost_code(post_code);
					accAddr.setNation(nation);
					accAddr.setCity(city);
				}
			
				resultDesc.setData(accAddr);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}

	// 新增用户地址簿
	public ResultDesc nCustAddr(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGCommitCustAddr.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		// The response is returned as httpinvoke left it, with data still the raw JSONObject on
		// success.
		return resultDesc;
		
	}
	
	// 用户更新地址簿
	public ResultDesc uCustAddr(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneUCustAddr.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		return resultDesc;
	}
	
	// 用户删除地址簿
	public ResultDesc deleteCustAddr(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGDeleteCustAddr.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		return resultDesc;
	}
	
	// 查询个人资料
	public ResultDesc trackMyInfo(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGMyInfo.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		// No parsing happens here; callers get httpinvoke's result as is.
		return resultDesc;
	}
	
	// 查询我的分享连接
	public ResultDesc trackMyShareLink(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGMyShareLink.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		
		// Parsing runs without checking isSuccess. A JSONException is only printed, and because
		// setData runs after the loop, data then keeps whatever httpinvoke returned.
		try {
			JSONObject j = (JSONObject) resultDesc.getData();
			String uchannel=j.getString("uchannel");
			List<WebKv> webKvs = new ArrayList<WebKv>();
			for (int i = 0; i < j.getJSONArray("data").length(); i++) {
				JSONObject jkv = (JSONObject) j.getJSONArray("data").get(i);
				String k = jkv.getString("k");
				String v = jkv.getString("v");
				WebKv webKv = new WebKv();
				webKv.setK(k);
				webKv.setV(v);
				webKvs.add(webKv);
			}
			resultDesc.setData(webKvs);
			// uchannel travels in data_two alongside the WebKv list in data, so callers read both
			// fields.
			resultDesc.setData_two(uchannel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultDesc;
	}
	// 获取当前用户取件码
	public ResultDesc trackqjm(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGTrackCodes.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		if (resultDesc.isSuccess()) {
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {
				List<PushCode> pushCodes = new ArrayList<PushCode>();
				for (int i = 0; i < json_o.getJSONArray("data").length(); i++) {
					JSONObject json_dataJSONOBJ = (JSONObject) json_o
							.getJSONArray("data").get(i);
					// 取件码
					String  at_site = json_dataJSONOBJ.getString("at_site");
					// Keeps 16 characters, the length of yyyy-MM-dd HH:mm, so seconds are dropped.
					if (at_site.length() > 16) {
						at_site = at_site.substring(0, 16);
					}
					String  id = json_dataJSONOBJ.getString("id");
					String  cc = json_dataJSONOBJ.getString("cc");
					String  code = json_dataJSONOBJ.getString("code");
					String b_used = json_dataJSONOBJ.getString("b_used");
					// Entries whose code is empty are skipped, so the list can be shorter than
					// data; at_site was already cut before this check.
					if(!"".equals(code)){
						PushCode pushCode =new PushCode();
						pushCode.setId(id);
						pushCode.setCc(cc);
						pushCode.setCode(code);
						pushCode.setAt_site(at_site);
						pushCode.setB_used(b_used);
						pushCodes.add(pushCode);
					}
					
					
				}
				resultDesc.setData(pushCodes);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
	
	// 获取优惠卷
	public ResultDesc trackCoupon(String uinfo) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGTrackCoupon.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		if (resultDesc.isSuccess()) {
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {
				List<Coupon> coupons = new ArrayList<Coupon>();
				for (int i = 0; i < json_o.getJSONArray("data").length(); i++) {
					JSONObject json_dataJSONOBJ = (JSONObject) json_o
							.getJSONArray("data").get(i);
					// 优惠卷
					String  at_e = json_dataJSONOBJ.getString("at_e");
					// The expiry time is cut to 16 characters as in trackqjm. Unlike there, every
					// entry is kept, even one with an empty code.
					if (at_e.length() > 16) {
						at_e = at_e.substring(0, 16);
					}
					String  id = json_dataJSONOBJ.getString("id");
					String  money = json_dataJSONOBJ.getString("money");
					String  code = json_dataJSONOBJ.getString("code");
					String  tye = json_dataJSONOBJ.getString("tye");
					String  money_mini = json_dataJSONOBJ.getString("money_mini");
					Coupon coupon =new Coupon();
					coupon.setId(id);
					coupon.setMoney(money);
					coupon.setAt_e(at_e);
					coupon.setCode(code);
					coupon.setTye(tye);
					coupon.setMoney_mini(money_mini);
					coupons.add(coupon);
				}
				resultDesc.setData(coupons);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
	
	// 查询推送消息
		public ResultDesc phoneGTrackPush(String uinfo) {
			// The request is JsonRNT-encoded, as in updateuinfo.
			uinfo=JsonRNT.getInstance().rntEncode(uinfo);
			resultDesc = new ResultDesc();
			String href = "https://api.courier.example:8080/phoneGTrackPush.action";
			// 行为和数据
			resultDesc = httpinvoke(href, uinfo);
			if (resultDesc.isSuccess()) {
				JSONObject json_o = (JSONObject) resultDesc.getData();
				try {
					String  msg_content ="";
					// Only the first entry's msg_content is returned, as a String. An empty data
					// array yields the empty string rather than an error.
					if(json_o.getJSONArray("data").length()>0){
						JSONObject json_dataJSONOBJ = (JSONObject) json_o
								.getJSONArray("data").get(0);
						 msg_content = json_dataJSONOBJ.getString("msg_content");
					}
					
					resultDesc.setData(msg_content);
				} catch (JSONException e) {
					parseFailed(resultDesc, "106");
				} catch (Exception e) {
					parseFailed(resultDesc, "107");
				}
			}
			return resultDesc;
		}
	
	
	// 提交 推送状态接口
	public ResultDesc phoneGCommitPushRead(String uinfo) {
		// Encoded like phoneGTrackPush, but the server's reply is returned unparsed.
		uinfo=JsonRNT.getInstance().rntEncode(uinfo);
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGCommitPushRead.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		return resultDesc;
	}
	
	
	// 用户token上传接口
	public ResultDesc phoneGCommitToken(String uinfo) {
		// Follows the same encode-and-send path as phoneGCommitPushRead; only the endpoint
		// differs.
		uinfo=JsonRNT.getInstance().rntEncode(uinfo);
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGCommitToken.action";
		// 行为和数据
		resultDesc = httpinvoke(href, uinfo);
		return resultDesc;
	}
}
