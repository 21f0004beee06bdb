/*
 * Talks to the courier backend for a mobile client. Each public method sends the caller's udata
 * string through the inherited httpinvoke. When the returned ResultDesc reports success, the
 * method turns the JSON in getData into beans such as Bag, Bill, Dict, AccAddr or Coupon and
 * writes them back into the data, data_two and data_three slots of that same ResultDesc. Every
 * parser reads each field with getString, trims timestamps, builds the beans and only then
 * replaces the raw JSON, so an exception sends the object to parseFailed before that replacement
 * happens. Methods without a parser return httpinvoke's result untouched, and commitwebpay alone
 * skips httpinvoke and returns a plain string.
 */
package com.fenrotro.dao;

import android.content.Context;

import com.fenrotro.bean.AccAddr;
import com.fenrotro.bean.Bag;
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.Coupon;
import com.fenrotro.bean.Dict;
import com.fenrotro.bean.PreSite;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.Track;
import com.fenrotro.bean.WebKv;
import com.fenrotro.util.HttpClientUtil;
import com.fenrotro.util.JsonRNT;
import com.fenrotro.util.KDCommon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Holds no state of its own; the resultDesc field and the httpinvoke and parseFailed helpers it
 * calls all come from BaseDao.
 */
public class KhanDao extends BaseDao {
	
	/**
	 * Only hands the Android context up to BaseDao; nothing else is prepared here.
	 */
	public KhanDao(Context context) {
		super(context);
	}
	
	/**
	 * Returns the bags in data as a List of Bag and the data_kvs pairs as a Map in data_three;
	 * here resultDesc is a local variable, while the other methods reassign the inherited field.
	 */
	public ResultDesc queryBags(String udata) {
		
		ResultDesc resultDesc = httpinvoke("https://api.courier.example:8080/phoneGTrackBags.action", udata);
		if(resultDesc.isSuccess()){
			// The cast relies on httpinvoke leaving the response JSONObject in data on success;
			// this parse later swaps that object for the bean list.
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				List<Bag> list = new ArrayList<Bag>();
				JSONArray arr = jsonb.getJSONArray("data");
				// Bags are built in the order arraySortInt yields when keyed on seq, not in the
				// order of the raw data array, so callers see that sorted sequence.
				List<JSONObject> iarr = KDCommon.getInstance().arraySortInt(arr, "seq", true);
				for (int i = 0; i<iarr.size(); i++) {
					JSONObject obj = iarr.get(i);
					String comes_at = obj.getString("comes_at");
					// Jettison's getString renders a JSON null as the text "null", so that text is
					// mapped to an empty string before trimming.
					comes_at = "null".equals(comes_at) ? "" : comes_at;
					// Keeps the first 16 characters, so a value shaped like yyyy-MM-dd HH:mm:ss
					// (19 characters) becomes yyyy-MM-dd HH:mm, while shorter values pass
					// unchanged.
					if(comes_at.length() > 16){
						comes_at = comes_at.substring(0, 16);
					}
					String id = obj.getString("id");
					String k_no = obj.getString("k_no");
					String cc = obj.getString("cc");
					String cc_status = obj.getString("cc_status");
					String goods_type = obj.getString("goods_type");
					String traffic_co_name = obj.getString("traffic_co_name");
					String weight = obj.getString("weight");
					String rem = obj.getString("rem");
					// rem goes through the one-argument getStr with no fallback, while b_img and
					// w_max below use the form that supplies "0".
					rem = KDCommon.getInstance().getStr(rem);
					String b_cb = obj.getString("b_cb");
					// Only an exact empty string becomes "0"; any other value, the text "null"
					// included, is kept as sent.
					if("".equals(b_cb)){
						b_cb="0";
					}					
					String imgname = obj.getString("imgname");
					// replace removes every occurrence of the substring null, not only a
					// whole-value null, so "null" becomes "" and "nullx.jpg" becomes "x.jpg".
					imgname = imgname.replace("null", "");
					String site_id = "";
					String site_name = "";
					String b_img = "0";
					String w_max = "0";
					// site_id and site_name act as a pair: when site_id is absent both stay empty,
					// but when it is present site_name must exist too, or getString throws and the
					// whole parse fails.
					if(obj.has("site_id")){
						site_id = obj.getString("site_id");
						site_name = obj.getString("site_name");
					}
					// b_img and w_max pair the same way: both stay "0" when b_img is absent, and
					// when it is present each passes through getStr with "0" as its fallback.
					if(obj.has("b_img")){
						b_img = obj.getString("b_img");
						b_img = KDCommon.getInstance().getStr(b_img, "0");
						w_max = obj.getString("w_max");
						w_max = KDCommon.getInstance().getStr(w_max, "0");
					}
					Bag b = new Bag();
					b.setId(id);
					b.setK_no(k_no);
					b.setCc(cc);
					b.setCc_status(cc_status);
					b.setComes_at(comes_at);
					b.setGoods_type(goods_type);
					b.setTraffic_co_name(traffic_co_name);
					b.setWeight(weight);
					b.setRem(rem);
					b.setSite_id(site_id);
					b.setSite_name(site_name);
					b.setB_cb(b_cb);
					b.setImgname(imgname);
					b.setB_img(b_img);
					b.setW_max(w_max);
					// 选中
					b.setB_sel(1);
					list.add(b);
				}
				Map<String, String> mapkv = new HashMap<String, String>();
				// Duplicate k entries collapse in the HashMap and the last one read wins, so
				// k=a,v=1 followed by k=a,v=2 leaves a mapped to 2.
				for (int j = 0; j < jsonb.getJSONArray("data_kvs").length(); j++) {
					JSONObject obja = (JSONObject) jsonb.getJSONArray("data_kvs").get(j);
					mapkv.put(obja.getString("k"), obja.getString("v"));
				}
				// data is replaced only after both loops finish, so a failure in either loop never
				// publishes a partial bag list.
				resultDesc.setData(list);
				resultDesc.setData_three(mapkv);
			} catch (JSONException e) {
				// JSON errors such as a missing key or a wrong type go to parseFailed with "106";
				// any other exception goes with "107", letting callers tell the two apart.
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		
		return resultDesc;
	}
	
	/**
	 * 修改用户信息
	 * 
	 * @param udata
	 */
	public ResultDesc updateUserInfo(String udata) {
		// Only this method transforms udata with rntEncode before sending; every other method
		// passes the caller's string unchanged, and the reply here is returned without parsing.
		String strjm = JsonRNT.getInstance().rntEncode(udata);
		resultDesc = new ResultDesc();
		//加密更新用户信息
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneUMgrUInfo.action", strjm);
		return resultDesc;
	}

	/**
	 * 注册
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc phoneGReg(String udata) {
		// The fresh ResultDesc is overwritten by httpinvoke's result on the next line; the object
		// httpinvoke returns is what the method works on.
		resultDesc = new ResultDesc();
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGReg.action", udata);
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				// User details sit in a nested data object, unlike the list endpoints where data
				// is an array.
				JSONObject obj = jsonb.getJSONObject("data");
				String uid = obj.getString("uid");
				String uname_id = obj.getString("uname_id");
				String uname = obj.getString("uname");
				String employee_id = obj.getString("employee_id");
				String employee_name = obj.getString("employee_name");
				String site_id = obj.getString("site_id");
				String site_name = obj.getString("site_name");
				String b_guoji = obj.getString("b_guoji");
				// 将成功返回的用户信息放入data中
				Object[] objarr = new Object[8];
				objarr[0] = uid;
				objarr[1] = uname_id;
				objarr[2] = uname;
				objarr[3] = employee_id;
				objarr[4] = employee_name;
				objarr[5] = site_id;
				objarr[6] = site_name;
				objarr[7] = b_guoji;
				resultDesc.setData(objarr);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}

	/**
	 * 取区号列表
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc trackCustService(String udata) {
		// Reads the data_areacode array, not data, and returns a List of Dict in data; each Dict
		// is added before its setters run, which works because the list holds the same object.
		resultDesc = new ResultDesc();
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGWebkvs.action", udata);
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				List<Dict> list = new ArrayList<Dict>();
				JSONArray arr = jsonb.getJSONArray("data_areacode");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					String id = obj.getString("id");
					String code = obj.getString("code");
					String name = obj.getString("name");
					
					Dict d = new Dict();
					list.add(d);
					d.setId(id);
					d.setCode(code);
					d.setName(name);
	
				}
				resultDesc.setData(list);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		
		return resultDesc;
	}
	
	/**
	 * 取全局参数，如客服电话等
	 * @param udata
	 * @return
	 */
	public ResultDesc trackWebkvs(String udata) {
		// Calls the same action as trackCustService but reads the data array into WebKv pairs,
		// kept as an ordered List in which duplicate keys all survive, unlike the Map built
		// elsewhere.
		resultDesc = new ResultDesc();
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGWebkvs.action", udata);
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				List<WebKv> list = new ArrayList<WebKv>();
				JSONArray arr = jsonb.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					String k = obj.getString("k");
					String v = obj.getString("v");					
					WebKv kv = new WebKv();
					list.add(kv);
					kv.setK(k);
					kv.setV(v);
				}
				resultDesc.setData(list);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		
		return resultDesc;
	}
	
	/**
	 * 客服电话保存
	 * @param udata
	 * @return
	 */
	public ResultDesc saveCustService(String udata){
		// link_man and link_phone are top-level keys of the response rather than entries of a data
		// array, and they come back as two separate strings in data and data_two.
		resultDesc = new ResultDesc();		
		
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneUServiceNo.action", udata);
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				String link_man = jsonb.getString("link_man");
				String link_phone = jsonb.getString("link_phone");
				
				resultDesc.setData(link_man);
				resultDesc.setData_two(link_phone);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		
		return resultDesc;
	}

	/**
	 * 查网点地址
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc trackSiteAddr(String udata) {
		// Every key read in the loop below must be present in each entry; one missing key throws
		// before setData, so no list is returned. The response key addr is stored through
		// setAddress and pc through setPost_code.
		resultDesc = new ResultDesc();		
		
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGTrackSiteAddr.action", udata);
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				List<AccAddr> list = new ArrayList<AccAddr>();
				JSONArray arr = jsonb.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					String id = obj.getString("id");
					String name = obj.getString("name");
					String phone = obj.getString("phone");
					String linkman = obj.getString("linkman");
					String addr = obj.getString("addr");
					String pc = obj.getString("pc");
					String ww = obj.getString("ww");
					
					AccAddr d = new AccAddr();
					list.add(d);
					d.setId(id);
					d.setName(name);
					d.setPhone(phone);
					d.setLinkman(linkman);
					d.setAddress(addr);
					d.setPost_code(pc);
				}
				resultDesc.setData(list);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		
		return resultDesc;
	}

	/**
	 * 运单号前N位判断单号归属网点
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc trackPreSites(String udata) {
		// PreSite values are stored exactly as read, with no trimming and no null handling, so a
		// JSON null arrives as the text "null".
		resultDesc = new ResultDesc();		
		
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGTrackPreSite.action", udata);
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				List<PreSite> list = new ArrayList<PreSite>();
				JSONArray arr = jsonb.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					String id = obj.getString("id");
					String k_no = obj.getString("k_no");
					String code = obj.getString("code");
					String name = obj.getString("name");
					String py = obj.getString("py");
					
					PreSite d = new PreSite();
					list.add(d);
					d.setId(id);
					d.setK_no(k_no);
					d.setCode(code);
					d.setName(name);
					d.setPy(py);
				}
				resultDesc.setData(list);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		
		return resultDesc;
	}

	/**
	 * 判断邮件地址存在并发送邮件
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc backUserPwd(String udata) {
		// Nothing is parsed; the caller receives httpinvoke's ResultDesc exactly as that helper
		// filled it.
		resultDesc = new ResultDesc();		
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGCommitPwdEmail.action", udata);
		return resultDesc;
	}

	/**
	 * 查看已提交、已发送的运单
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc trackbags(String udata) {
		// Builds a List of Bill from the data array; rec_at and opt_at get the same null-to-empty
		// step and 16-character trim as comes_at in queryBags.
		resultDesc = new ResultDesc();
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGTrackBillsOpt.action", udata);
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				List<Bill> list = new ArrayList<Bill>();
				// The data array is looked up again on every pass; if the key is absent the first
				// check throws and the call ends with "106" and no list.
				for (int i = 0; i < jsonb.getJSONArray("data").length(); i++) {
					JSONObject obj = (JSONObject) jsonb.getJSONArray("data").get(i);
					String rec_at = obj.getString("rec_at");
					rec_at = "null".equals(rec_at) ? "" : rec_at;
					if(rec_at.length() > 16){
						rec_at = rec_at.substring(0, 16);
					}
					String opt_at = obj.getString("opt_at");
					opt_at = "null".equals(opt_at) ? "" : opt_at;
					if(opt_at.length() > 16){
						opt_at = opt_at.substring(0, 16);
					}
					String id = obj.getString("id");
					String k_no = obj.getString("k_no");
					String cc = obj.getString("cc");
					String co_name = obj.getString("co_name");
					String piece = obj.getString("piece");
					String weight = obj.getString("weight");
					String fee_freight = obj.getString("fee_freight");
					String order_type = obj.getString("order_type");
					String opt_content = obj.getString("opt_content");
					String bill_status = obj.getString("bill_status");
					String accept_man = obj.getString("accept_man");
					String accept_man_phone = obj.getString("accept_man_phone");
					String accept_man_address = obj.getString("accept_man_address");
					String rem = obj.getString("rem");
					String weight_bill = obj.getString("weight_bill");
					String fee_bill = obj.getString("fee_bill");
					String bill_rem = obj.getString("bill_rem");
					String b_pay = obj.getString("b_pay");
					String b_pay_cust = obj.getString("b_pay_cust");
					String b_web = obj.getString("b_web");
					String imgname = obj.getString("imgname");
					// Only rem gets the null-to-empty step before toemptyrn; accept_man_address
					// and bill_rem reach toemptyrn as read.
					rem = "null".equals(rem) ? "" : rem;
					String remrn = toemptyrn(rem);
					String accept_man_addrrn = toemptyrn(accept_man_address);
					String bill_remrn = toemptyrn(bill_rem);

					// The Bill stores the toemptyrn results for rem, the address and bill_rem,
					// never the raw strings.
					Bill b = new Bill();
					b.setId(id);
					b.setK_no(k_no);
					b.setCc(cc);
					b.setCo_name(co_name);
					b.setPiece(piece);
					b.setWeight(weight);
					b.setFee_freight(fee_freight);
					b.setRec_at(rec_at);
					b.setOrder_type(order_type);
					b.setOpt_at(opt_at);
					b.setOpt_content(opt_content);
					b.setBill_status(bill_status);
					b.setAccept_man(accept_man);
					b.setAccept_man_phone(accept_man_phone);
					b.setAccept_man_address(accept_man_addrrn);
					b.setRem(remrn);
					b.setWeight_bill(weight_bill);
					b.setFee_bill(fee_bill);
					b.setBill_rem(bill_remrn);
					b.setB_pay(b_pay);
					b.setB_pay_cust(b_pay_cust);
					b.setB_web(b_web);
					b.setImgname(imgname);
					list.add(b);
				}
				
				resultDesc.setData(list);
				
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		
		return resultDesc;
	}

	/**
	 * 取运单详情，及其包裹列表，及包裹寄送网点信息
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc trackOrderDtl(String udata) {
		// Fills three slots: data holds the main Bill, or null when data_main is empty; data_two
		// holds the List of Bag; data_three holds the data_kvs Map.
		resultDesc = new ResultDesc();
		// 取数据
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGTrackBillsDtl.action", udata);
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				Bill bill = null;
				// Only the first data_main entry is used; any further entries are ignored.
				if (jsonb.getJSONArray("data_main").length() > 0) {
					JSONObject obja = (JSONObject) jsonb.getJSONArray("data_main").get(0);
					// Unlike trackbags, these timestamps are trimmed without first mapping the
					// text "null" to empty.
					String rec_at = obja.getString("rec_at");
					if (rec_at.length() > 16) {
						rec_at = rec_at.substring(0, 16);
					}
					String opt_at = obja.getString("opt_at");
					if (opt_at.length() > 16) {
						opt_at = opt_at.substring(0, 16);
					}
					String id = obja.getString("id");
					String k_no = obja.getString("k_no");
					String cc = obja.getString("cc");
					String co_name = obja.getString("co_name");
					String piece = obja.getString("piece");
					String weight = obja.getString("weight");
					String fee_freight = obja.getString("fee_freight");
					String order_type = obja.getString("order_type");
					String opt_content = obja.getString("opt_content");
					String bill_status = obja.getString("bill_status");
					String accept_man = obja.getString("accept_man");
					String accept_man_phone = obja.getString("accept_man_phone");
					String accept_man_address = obja.getString("accept_man_address");
					String rem = obja.getString("rem");
					String weight_bill = obja.getString("weight_bill");
					String fee_bill = obja.getString("fee_bill");
					String bill_rem = obja.getString("bill_rem");
					String dest_name_src = obja.getString("dest_name_src");
					String pro = obja.getString("pro");
					String b_pay = obja.getString("b_pay");
					String b_pay_cust = obja.getString("b_pay_cust");
					String remrn = toemptyrn(rem);
					String accept_man_addrrn = toemptyrn(accept_man_address);
					String bill_remrn = toemptyrn(bill_rem);

					bill = new Bill();
					bill.setId(id);
					bill.setK_no(k_no);
					bill.setCc(cc);
					bill.setCo_name(co_name);
					bill.setPiece(piece);
					bill.setWeight(weight);
					bill.setFee_freight(fee_freight);
					bill.setRec_at(rec_at);
					bill.setOrder_type(order_type);
					bill.setOpt_at(opt_at);
					bill.setOpt_content(opt_content);
					bill.setBill_status(bill_status);
					bill.setAccept_man(accept_man);
					bill.setAccept_man_phone(accept_man_phone);
					bill.setAccept_man_address(accept_man_addrrn);
					bill.setRem(remrn);
					bill.setWeight_bill(weight_bill);
					bill.setFee_bill(fee_bill);
					bill.setBill_rem(bill_remrn);
					bill.setDest_name_src(dest_name_src);
					bill.setPro(pro);
					bill.setB_pay(b_pay);
					bill.setB_pay_cust(b_pay_cust);

				}
				
				// These bags carry fewer fields than in queryBags (no b_cb, imgname, b_img, w_max
				// or b_sel), and they keep the server order instead of being sorted on seq.
				List<Bag> list = new ArrayList<Bag>();
				for (int i = 0; i < jsonb.getJSONArray("data").length(); i++) {
					JSONObject obj = (JSONObject) jsonb.getJSONArray("data").get(i);
					String comes_at = obj.getString("comes_at");
					comes_at = "null".equals(comes_at) ? "" : comes_at;
					if(comes_at.length() > 16){
						comes_at = comes_at.substring(0, 16);
					}
					String id = obj.getString("id");
					String k_no = obj.getString("k_no");
					String cc = obj.getString("cc");
					String cc_status = obj.getString("cc_status");
					String goods_type = obj.getString("goods_type");
					String traffic_co_name = obj.getString("traffic_co_name");
					String weight = obj.getString("weight");
					String rem = obj.getString("rem");
					String site_id = "";
					String site_name = "";
					if(obj.has("site_id")){
						site_id = obj.getString("site_id");
						site_name = obj.getString("site_name");
					}
					rem = "null".equals(rem) ? "" : rem;
					Bag b = new Bag();
					b.setId(id);
					b.setK_no(k_no);
					b.setCc(cc);
					b.setCc_status(cc_status);
					b.setComes_at(comes_at);
					b.setGoods_type(goods_type);
					b.setTraffic_co_name(traffic_co_name);
					b.setWeight(weight);
					b.setRem(rem);
					b.setSite_id(site_id);
					b.setSite_name(site_name);
					list.add(b);

				}
				
				Map<String, String> mapkv = new HashMap<String, String>();
				for (int j = 0; j < jsonb.getJSONArray("data_kvs").length(); j++) {
					JSONObject obja = (JSONObject) jsonb.getJSONArray("data_kvs").get(j);
					mapkv.put(obja.getString("k"), obja.getString("v"));
				}
				resultDesc.setData(bill);
				resultDesc.setData_two(list);
				resultDesc.setData_three(mapkv);
				
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		return resultDesc;
	}

	/**
	 * 提交订单
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc commitorder(String udata) {
		// Reads the order from the data array rather than data_main, then returns the Bill or null
		// in data and the data_kvs Map in data_three, leaving data_two unset.
		resultDesc = new ResultDesc();
		// 取当前订单信息
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGCommitOrder.action", udata);
		
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				Bill bill = null;
				if (jsonb.getJSONArray("data").length() > 0) {
					JSONObject obj = (JSONObject) jsonb.getJSONArray("data").get(0);
					String rec_at = obj.getString("rec_at");
					if(rec_at.length() > 16){
						rec_at = rec_at.substring(0, 16);
					}
					String opt_at = obj.getString("opt_at");
					if(opt_at.length() > 16){
						opt_at = opt_at.substring(0, 16);
					}
					String id = obj.getString("id");
					String k_no = obj.getString("k_no");
					String cc = obj.getString("cc");
					String co_name = obj.getString("co_name");
					String piece = obj.getString("piece");
					String weight = obj.getString("weight");
					String fee_freight = obj.getString("fee_freight");
					String order_type = obj.getString("order_type");
					String opt_content = obj.getString("opt_content");
					String bill_status = obj.getString("bill_status");
					String accept_man = obj.getString("accept_man");
					String accept_man_phone = obj.getString("accept_man_phone");
					String accept_man_address = obj.getString("accept_man_address");
					String rem = obj.getString("rem");
					String weight_bill = obj.getString("weight_bill");
					String fee_bill = obj.getString("fee_bill");
					String bill_rem = obj.getString("bill_rem");
					String dest_name_src = obj.getString("dest_name_src");
					String pro = obj.getString("pro");
					String remrn = toemptyrn(rem);
					String accept_man_addrrn = toemptyrn(accept_man_address);
					String bill_remrn = toemptyrn(bill_rem);

					bill = new Bill();
					bill.setId(id);
					bill.setK_no(k_no);
					bill.setCc(cc);
					bill.setCo_name(co_name);
					bill.setPiece(piece);
					bill.setWeight(weight);
					// The null check runs first so the empty-string comparison below always sees a
					// non-null value; both cases end as "0.0".
					fee_freight = fee_freight == null ? "" : fee_freight;
					// 运费为空串时改为0.0
					fee_freight = "".equals(fee_freight) ? "0.0" : fee_freight;
					bill.setFee_freight(fee_freight);
					bill.setRec_at(rec_at);
					bill.setOrder_type(order_type);
					bill.setOpt_at(opt_at);
					bill.setOpt_content(opt_content);
					bill.setBill_status(bill_status);
					bill.setAccept_man(accept_man);
					bill.setAccept_man_phone(accept_man_phone);
					bill.setAccept_man_address(accept_man_addrrn);
					bill.setRem(remrn);
					bill.setWeight_bill(weight_bill);
					bill.setFee_bill(fee_bill);
					bill.setBill_rem(bill_remrn);
					bill.setDest_name_src(dest_name_src);
					bill.setPro(pro);

				}
				
				Map<String, String> mapkv = new HashMap<String, String>();
				for (int i = 0; i < jsonb.getJSONArray("data_kvs").length(); i++) {
					JSONObject obj = (JSONObject) jsonb.getJSONArray("data_kvs").get(i);
					mapkv.put(obj.getString("k"), obj.getString("v"));
				}
				resultDesc.setData(bill);
				resultDesc.setData_three(mapkv);
				
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}

		}
		
		return resultDesc;
	}

	/**
	 * 提交支付
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc commitpay(String udata) {
		resultDesc = new ResultDesc();
		// The ResultDesc from httpinvoke is returned with no parsing step.
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGCommitPay.action", udata);
		return resultDesc;
	}
	
	/**
	 * 开始支付付款
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc commitInitPay(String udata)
	{
		resultDesc = new ResultDesc();
		// As with commitpay, no response parsing happens here.
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGInitPay.action", udata);
		return resultDesc;
	}
	
	/**
	 * 提交网站支付
	 * 
	 * @param udata
	 * @return
	 */
	public String commitwebpay(String udata) {
		// Skips httpinvoke: udata goes out as the single form field named udata with UTF-8 as the
		// charset, and the raw string comes back; on HttpException or IOException the trace is
		// printed and null is returned, so callers must handle null.
		String html = null;
		
		NameValuePair[] params = new NameValuePair[1];
		params[0] = new NameValuePair("udata", udata);
		try {
			html = HttpClientUtil.post("https://api.courier.example:8080/phoneGCommitWebPay.action", params, "UTF-8");
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return html;
	}

	/**
	 * 完成支付，获取订单信息
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc commitpayed(String udata) {
		resultDesc = new ResultDesc();
		// Returns httpinvoke's ResultDesc directly, with no bean conversion.
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGPayed.action", udata);
		return resultDesc;
	}
	
	/**
	 * 运单跟踪
	 * 
	 * @param udata
	 * @return
	 */
	public ResultDesc trackDtl(String udata) {
		// Returns the main Bill or null in data and a List of Track events in data_two; no
		// data_kvs map is read for this call.
		resultDesc = new ResultDesc();
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGTrackDtl.action", udata);
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();	
			try {
				Bill bill = null;
				if (jsonb.getJSONArray("data_main").length() > 0) {
					JSONObject obja = (JSONObject) jsonb.getJSONArray("data_main").get(0);
					String rec_at = obja.getString("rec_at");
					if (rec_at.length() > 16) {
						rec_at = rec_at.substring(0, 16);
					}
					String opt_at = obja.getString("opt_at");
					if (opt_at.length() > 16) {
						opt_at = opt_at.substring(0, 16);
					}
					String id = obja.getString("id");
					String k_no = obja.getString("k_no");
					String cc = obja.getString("cc");
					String co_name = obja.getString("co_name");
					String piece = obja.getString("piece");
					String weight = obja.getString("weight");
					String fee_freight = obja.getString("fee_freight");
					String order_type = obja.getString("order_type");
					String opt_content = obja.getString("opt_content");
					String bill_status = obja.getString("bill_status");
					String accept_man = obja.getString("accept_man");
					String accept_man_phone = obja.getString("accept_man_phone");
					String accept_man_address = obja.getString("accept_man_address");
					String rem = obja.getString("rem");
					String weight_bill = obja.getString("weight_bill");
					String fee_bill = obja.getString("fee_bill");
					String bill_rem = obja.getString("bill_rem");
					String dest_name_src = obja.getString("dest_name_src");
					String pro = obja.getString("pro");
					// 取包裹数量
					String cnt_f = obja.getString("cnt_f");
					// getStr is given "1" as its fallback, so the Bill's cnt_f falls back to one
					// when the raw value is not usable.
					cnt_f = KDCommon.getInstance().getStr(cnt_f, "1");
					String remrn = toemptyrn(rem);
					String accept_man_addrrn = toemptyrn(accept_man_address);
					String bill_remrn = toemptyrn(bill_rem);

					bill = new Bill();
					bill.setId(id);
					bill.setK_no(k_no);
					bill.setCc(cc);
					bill.setCo_name(co_name);
					bill.setPiece(piece);
					bill.setWeight(weight);
					bill.setFee_freight(fee_freight);
					bill.setRec_at(rec_at);
					bill.setOrder_type(order_type);
					bill.setOpt_at(opt_at);
					bill.setOpt_content(opt_content);
					bill.setBill_status(bill_status);
					bill.setAccept_man(accept_man);
					bill.setAccept_man_phone(accept_man_phone);
					bill.setAccept_man_address(accept_man_addrrn);
					bill.setRem(remrn);
					bill.setWeight_bill(weight_bill);
					bill.setFee_bill(fee_bill);
					bill.setBill_rem(bill_remrn);
					bill.setDest_name_src(dest_name_src);
					bill.setPro(pro);
					bill.setCnt_f(cnt_f);
				}
				
				List<Track> list = new ArrayList<Track>();
				for (int i = 0; i < jsonb.getJSONArray("data").length(); i++) {
					JSONObject obj = (JSONObject) jsonb.getJSONArray("data").get(i);
					String time = obj.getString("time");
					// Event times keep 19 characters, seconds included, where the other timestamps
					// keep 16; a value shaped like yyyy-MM-dd HH:mm:ss.S becomes yyyy-MM-dd
					// HH:mm:ss.
					if (time.length() > 19) {
						time = time.substring(0, 19);
					}
					// This local context is a String taken from the event JSON and is unrelated to
					// the Android Context given to the constructor.
					String context = obj.getString("context");
					Track tr = new Track();
					tr.setOpt_at(time);
					tr.setOpt_content(context);
					list.add(tr);
				}
				
				resultDesc.setData(bill);
				resultDesc.setData_two(list);
				
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		return resultDesc;
	}
	
	/**
	 * 客户网站支付
	 * @param udata
	 * @return
	 */
	public ResultDesc trackwebpay(String udata){
		// The slot layout differs from every other method: data holds the Coupon list, data_two
		// holds the data_kvs entries as a List of WebKv instead of a Map, and data_three holds a
		// Bill carrying only four fee and coupon fields.
		resultDesc = new ResultDesc();		
		
		resultDesc = httpinvoke("https://api.courier.example:8080/phoneGTrackDoWeb.action", udata);
		
		if(resultDesc.isSuccess()){
			JSONObject jsonb = (JSONObject)resultDesc.getData();
			try {
				Bill bill = new Bill();
				// fee_bill, coupon_id, coupon_money and fee_last are top-level keys; if any one is
				// missing the method fails before any coupon is parsed.
				bill.setFee_bill(jsonb.getString("fee_bill"));
				bill.setCoupon_id(jsonb.getString("coupon_id"));
				bill.setCoupon_money(jsonb.getString("coupon_money"));
				bill.setFee_last(jsonb.getString("fee_last"));
				
				List<Coupon> list = new ArrayList<Coupon>();
				for(int i =0; i<jsonb.getJSONArray("data").length(); i++){
					JSONObject obja = (JSONObject) jsonb.getJSONArray("data").get(i);
					String at_e = obja.getString("at_e");
					// The coupon end time at_e gets the same 16-character trim as the other
					// timestamps, but the text "null" is not mapped to empty here.
					if(at_e.length() > 16){
						at_e = at_e.substring(0, 16);
					}
					String id = obja.getString("id");
					String money = obja.getString("money");
					String code = obja.getString("code");
					String tye = obja.getString("tye");
					
					Coupon coupon = new Coupon();
					coupon.setId(id);
					coupon.setMoney(money);
					coupon.setAt_e(at_e);
					coupon.setCode(code);
					coupon.setTye(tye);
					list.add(coupon);
				}
				
				List<WebKv> list_two = new ArrayList<WebKv>();
				for(int j=0; j<jsonb.getJSONArray("data_kvs").length(); j++){
					JSONObject objc = (JSONObject) jsonb.getJSONArray("data_kvs").get(j);
					String k = objc.getString("k");
					String v = objc.getString("v");
					WebKv webkv = new WebKv();
					webkv.setK(k);
					webkv.setV(v);
					list_two.add(webkv);
				}
				resultDesc.setData(list);
				resultDesc.setData_two(list_two);
				resultDesc.setData_three(bill);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		
		
		return resultDesc;
	}
	
}
