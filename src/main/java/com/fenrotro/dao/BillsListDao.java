/*
 * Fetches parcel, bag, tracking and payment data from the remote service and turns the JSON
 * replies into Bill, Bag, Track, Coupon, WebKv and NavEntity objects stored in a ResultDesc. Each
 * public method names one endpoint, sends the caller's udata through the inherited httpinvoke, and
 * parses only when isSuccess() is true. All methods except commitwebpay write into the inherited
 * resultDesc field and return it, so two calls on one instance overwrite each other's result.
 * Parsed values go into fixed slots (data, data_two, data_three, data_four) that differ per
 * method. A JSONException is reported through parseFailed as "106" and any other exception as
 * "107".
 */
package com.fenrotro.dao;

import android.content.Context;

import com.fenrotro.bean.Bag;
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.Coupon;
import com.fenrotro.bean.NavEntity;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.Track;
import com.fenrotro.bean.WebKv;
import com.fenrotro.util.HttpClientUtil;
import com.fenrotro.util.KDCommon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 包裹列表
 */
public class BillsListDao extends BaseDao {

	/**
	 * Keeps no state of its own. The context is handed to BaseDao, and every request method then
	 * works through the resultDesc field and helpers it inherits.
	 */
	public BillsListDao(Context context) {
		super(context);
	}

	// 得到包裹
	public ResultDesc trackBills(String udata) {
		// Loads a list of bills from the "data" array and replaces the result's data slot with a
		// List<Bill> in server order. An empty array gives an empty list, not null.
		resultDesc = new ResultDesc();
		String url = "https://api.parcel.example:8080/phoneGTrackBills.action";
		resultDesc = httpinvoke(url, udata);
		int i = 0;
		if (resultDesc.isSuccess()) {
			JSONObject jdata = (JSONObject) resultDesc.getData();
			try {
				List<Bill> listBT = new ArrayList<Bill>();

				// getJSONArray throws a JSONException when the key is absent, so a reply without
				// "data" ends in parseFailed "106" instead of an empty list.
				int count = jdata.getJSONArray("data").length();
				JSONObject jo;
				Bill bill;
				for (i = 0; i < count; i++) {
					// The cast fails with a ClassCastException if an element is not an object, and
					// that reaches the generic catch and code "107".
					jo = (JSONObject) jdata.getJSONArray("data").get(i);

					String rec_at = jo.getString("rec_at");
					// The literal text "null" becomes an empty string before truncation, so the
					// bill never shows that word as a time.
					if ("null".equals(rec_at)) {
						rec_at = "";
					}
					// Only the first 16 characters are kept. A 19-character value is cut to 16,
					// and anything of 16 or fewer stays as it is.
					if (rec_at.length() > 16) {
						rec_at = rec_at.substring(0, 16);
					}

					String opt_at = jo.getString("opt_at");
					if ("null".equals(opt_at)) {
						opt_at = "";
					}
					if (opt_at.length() > 16) {
						opt_at = opt_at.substring(0, 16);
					}

					String id = jo.getString("id");
					String k_no = jo.getString("k_no");
					String cc = jo.getString("cc");
					String co_name = jo.getString("co_name");
					String piece = jo.getString("piece");
					String weight = jo.getString("weight");
					String fee_freight = jo.getString("fee_freight");
					String order_type = jo.getString("order_type");
					String opt_content = jo.getString("opt_content");
					String bill_status = jo.getString("bill_status");
					String accept_man = jo.getString("accept_man");
					String accept_man_phone = jo.getString("accept_man_phone");
					String accept_man_address = jo
							.getString("accept_man_address");

					// Only rem goes through KDCommon's getStr here; the other fields are stored
					// exactly as getString returned them.
					String rem = KDCommon.getInstance().getStr(
							jo.getString("rem"));
					String weight_bill = jo.getString("weight_bill");
					String fee_bill = jo.getString("fee_bill");
					String bill_rem = jo.getString("bill_rem");
					String b_pay = jo.getString("b_pay");
					String b_pay_cust = jo.getString("b_pay_cust");
					String b_web = jo.getString("b_web");
					String imgname = jo.getString("imgname");
					// "RMB" is the fallback because bfee_unit is optional. The has() check is
					// needed because getString on a missing key would abort the whole list.
					String bfee_unit = "RMB";

					if (jo.has("bfee_unit")) {
						bfee_unit = jo.getString("bfee_unit");
					}

					// The three free-text fields go through the inherited toemptyrn before they
					// are stored on the bill.
					rem = toemptyrn(rem);
					accept_man_address = toemptyrn(accept_man_address);
					bill_rem = toemptyrn(bill_rem);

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
					bill.setAccept_man_address(accept_man_address);
					bill.setRem(rem);
					bill.setWeight_bill(weight_bill);
					bill.setFee_bill(fee_bill);
					bill.setBill_rem(bill_rem);
					bill.setB_pay(b_pay);
					bill.setB_pay_cust(b_pay_cust);
					bill.setB_web(b_web);
					bill.setImgname(imgname);
					bill.setBfee_unit(bfee_unit);
					listBT.add(bill);
				}
				// The raw JSON reply in the data slot is swapped for the parsed list only after
				// every element has been read, so a failure partway never leaves a partial list
				// there.
				resultDesc.setData(listBT);
			} catch (JSONException e) {
				// Catch order matters: JSON errors get "106", and everything else, such as bad
				// casts or null values, falls through to "107".
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}

	// 得到包裹
	public ResultDesc trackbags(String udata) {
		// Like trackBills, but each bill also carries b_sign, cnt_f and b_img, has no bfee_unit,
		// and the reply's "data_kvs" pairs are returned as a Map in data_three.
		resultDesc = new ResultDesc();
		String url = "https://api.parcel.example:8080/phoneGTrackBillsOpt.action";
		resultDesc = httpinvoke(url, udata);
		int i = 0;
		if (resultDesc.isSuccess()) {
			JSONObject jdata = (JSONObject) resultDesc.getData();
			try {
				List<Bill> listBT = new ArrayList<Bill>();

				int count = jdata.getJSONArray("data").length();
				JSONObject jo;
				Bill bill;
				for (i = 0; i < count; i++) {
					jo = (JSONObject) jdata.getJSONArray("data").get(i);

					String rec_at = jo.getString("rec_at");
					if ("null".equals(rec_at)) {
						rec_at = "";
					}
					if (rec_at.length() > 16) {
						rec_at = rec_at.substring(0, 16);
					}

					String opt_at = jo.getString("opt_at");
					if ("null".equals(opt_at)) {
						opt_at = "";
					}
					if (opt_at.length() > 16) {
						opt_at = opt_at.substring(0, 16);
					}

					String id = jo.getString("id");
					String k_no = jo.getString("k_no");
					String cc = jo.getString("cc");
					String co_name = jo.getString("co_name");
					String piece = jo.getString("piece");
					String weight = jo.getString("weight");
					String fee_freight = jo.getString("fee_freight");
					String order_type = jo.getString("order_type");
					String opt_content = jo.getString("opt_content");
					String bill_status = jo.getString("bill_status");
					String accept_man = jo.getString("accept_man");
					String accept_man_phone = jo.getString("accept_man_phone");
					String accept_man_address = jo
							.getString("accept_man_address");

					String rem = jo.getString("rem");
					String weight_bill = jo.getString("weight_bill");
					String fee_bill = jo.getString("fee_bill");
					String bill_rem = jo.getString("bill_rem");
					String b_pay = jo.getString("b_pay");
					String b_pay_cust = jo.getString("b_pay_cust");

					String b_web = jo.getString("b_web");
					String imgname = jo.getString("imgname");
					// b_sign and cnt_f are read without a has() check, so a reply missing either
					// one fails the whole parse with "106".
					String b_sign = jo.getString("b_sign");
					String cnt_f = jo.getString("cnt_f");

					// b_img defaults to "0" when the key is absent. When it is present it still
					// goes through getStr with "0" as the fallback.
					String b_img = "0";
					if (jo.has("b_img")) {
						b_img = KDCommon.getInstance().getStr(
								jo.getString("b_img"), "0");
					}

					// rem gets the same "null"-to-empty treatment as the time fields before
					// toemptyrn runs.
					if ("null".equals(rem)) {
						rem = "";
					}

					rem = toemptyrn(rem);
					accept_man_address = toemptyrn(accept_man_address);
					bill_rem = toemptyrn(bill_rem);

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
					bill.setAccept_man_address(accept_man_address);
					bill.setRem(rem);
					bill.setWeight_bill(weight_bill);
					bill.setFee_bill(fee_bill);
					bill.setBill_rem(bill_rem);
					bill.setB_pay(b_pay);
					bill.setB_pay_cust(b_pay_cust);
					bill.setB_sign(b_sign);
					bill.setB_web(b_web);
					bill.setImgname(imgname);
					bill.setCnt_f(cnt_f);
					bill.setB_img(b_img);
					listBT.add(bill);
				}

				// The kv map is built after the bill list. A missing "data_kvs" array therefore
				// fails the call even when every bill parsed.
				Map<String, String> mapkv = new HashMap<String, String>();
				count = jdata.getJSONArray("data_kvs").length();

				for (i = 0; i < count; i++) {
					jo = (JSONObject) jdata.getJSONArray("data_kvs").get(i);
					String k = jo.getString("k");
					String v = jo.getString("v");
					// A repeated key keeps the last value: pairs (a,1) then (a,2) leave a mapped
					// to "2".
					mapkv.put(k, v);
				}

				// Both slots are set together at the end, so on failure neither the list nor the
				// map is stored.
				resultDesc.setData(listBT);
				resultDesc.setData_three(mapkv);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}

	public ResultDesc trackOrderDtl(String udata) {
		// Loads one bill's detail plus its bags and key/value map: data holds the Bill, data_two
		// the List<Bag> and data_three the Map.
		resultDesc = new ResultDesc();
		String url = "https://api.parcel.example:8080/phoneGTrackBillsDtl.action";
		resultDesc = httpinvoke(url, udata);
		int i = 0;
		if (resultDesc.isSuccess()) {
			JSONObject jdata = (JSONObject) resultDesc.getData();
			try {
				Bill bill = null;
				// Only the first element of "data_main" is used. If that array is empty, bill
				// stays null and data ends up null while the bag list and map are still filled.
				if (jdata.getJSONArray("data_main").length() > 0) {
					JSONObject jo = (JSONObject) jdata.getJSONArray(
							"data_main").get(0);
					String rec_at = jo.getString("rec_at");
					// Unlike the list methods, these times are truncated without a "null" check,
					// so the literal text "null" (4 characters) passes through unchanged.
					if (rec_at.length() > 16) {
						rec_at = rec_at.substring(0, 16);
					}

					String opt_at = jo.getString("opt_at");
					if (opt_at.length() > 16) {
						opt_at = opt_at.substring(0, 16);
					}

					String id = jo.getString("id");
					String k_no = jo.getString("k_no");
					String cc = jo.getString("cc");
					String co_name = jo.getString("co_name");
					String piece = jo.getString("piece");
					String weight = jo.getString("weight");
					String fee_freight = jo.getString("fee_freight");
					String order_type = jo.getString("order_type");
					String opt_content = jo.getString("opt_content");
					String bill_status = jo.getString("bill_status");
					String accept_man = jo.getString("accept_man");
					String accept_man_phone = jo.getString("accept_man_phone");
					String accept_man_address = jo
							.getString("accept_man_address");

					String rem = jo.getString("rem");
					String weight_bill = jo.getString("weight_bill");
					String fee_bill = jo.getString("fee_bill");
					String bill_rem = jo.getString("bill_rem");

					String dest_name_src = jo.getString("dest_name_src");
					String pro = jo.getString("pro");
					String b_pay = jo.getString("b_pay");
					String b_pay_cust = jo.getString("b_pay_cust");

					String imgname = jo.getString("imgname");

					// bfee_unit falls back to "RMB" exactly as in trackBills.
					String bfee_unit = "RMB";
					if (jo.has("bfee_unit")) {
						bfee_unit = jo.getString("bfee_unit");
					}

					rem = toemptyrn(rem);
					accept_man_address = toemptyrn(accept_man_address);
					bill_rem = toemptyrn(bill_rem);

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
					bill.setAccept_man_address(accept_man_address);
					bill.setRem(rem);
					bill.setWeight_bill(weight_bill);
					bill.setFee_bill(fee_bill);
					bill.setBill_rem(bill_rem);
					bill.setDest_name_src(dest_name_src);
					bill.setPro(pro);
					bill.setB_pay(b_pay);
					bill.setB_pay_cust(b_pay_cust);
					bill.setImgname(imgname);
					bill.setBfee_unit(bfee_unit);
				}

				List<Bag> list = new ArrayList<Bag>();

				// The bags come from a separate "data" array and are parsed whether or not
				// data_main had an entry.
				int count = jdata.getJSONArray("data").length();
				JSONObject jo;

				Bag bag;
				String id;
				String k_no;

				for (i = 0; i < count; i++) {
					jo = (JSONObject) jdata.getJSONArray("data").get(i);
					String comes_at = jo.getString("comes_at");
					// comes_at gets the same treatment as the bill times: "null" becomes empty,
					// then it is cut to 16 characters.
					if ("null".equals(comes_at)) {
						comes_at = "";
					}
					if (comes_at.length() > 16) {
						comes_at = comes_at.substring(0, 16);
					}

					id = jo.getString("id");
					k_no = jo.getString("k_no");
					String cc = jo.getString("cc");
					String cc_status = jo.getString("cc_status");
					String goods_type = jo.getString("goods_type");
					String traffic_co_name = jo.getString("traffic_co_name");
					String weight = jo.getString("weight");

					String rem = KDCommon.getInstance().getStr(
							jo.getString("rem"));
					// site_id and site_name default to empty strings. Only site_id's presence is
					// tested, so a reply with site_id but no site_name throws and fails the parse.
					String site_id = "";
					String site_name = "";

					if (jo.has("site_id")) {
						site_id = jo.getString("site_id");
						site_name = jo.getString("site_name");
					}

					bag = new Bag();
					bag.setId(id);
					bag.setK_no(k_no);
					bag.setCc(cc);
					bag.setCc_status(cc_status);
					bag.setComes_at(comes_at);
					bag.setGoods_type(goods_type);
					bag.setTraffic_co_name(traffic_co_name);
					bag.setWeight(weight);
					bag.setRem(rem);
					bag.setSite_id(site_id);
					bag.setSite_name(site_name);
					list.add(bag);
				}

				Map<String, String> mapkv = new HashMap<String, String>();
				count = jdata.getJSONArray("data_kvs").length();
				for (i = 0; i < count; i++) {
					jo = (JSONObject) jdata.getJSONArray("data_kvs").get(i);
					String k = jo.getString("k");
					String v = jo.getString("v");
					mapkv.put(k, v);
				}

				// All three slots are assigned only after the last array has been read
				// successfully.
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

	public ResultDesc commitorder(String udata) {
		// Submits an order. On success data holds the returned Bill (or null) and data_three the
		// kv map. A failure whose code is "304" instead gets a list of bags in data_two.
		resultDesc = new ResultDesc();
		String url = "https://api.parcel.example:8080/phoneGCommitOrder.action";
		resultDesc = httpinvoke(url, udata);
		int i = 0;
		if (resultDesc.isSuccess()) {
			JSONObject jdata = (JSONObject) resultDesc.getData();
			try {
				Bill bill = null;
				// As in the detail methods, only element 0 of "data" becomes the bill, and an
				// empty array leaves data null.
				if (jdata.getJSONArray("data").length() > 0) {
					JSONObject jo = (JSONObject) jdata.getJSONArray("data")
							.get(0);
					String rec_at = jo.getString("rec_at");
					if (rec_at.length() > 16) {
						rec_at = rec_at.substring(0, 16);
					}

					String opt_at = jo.getString("opt_at");
					if (opt_at.length() > 16) {
						opt_at = opt_at.substring(0, 16);
					}

					String id = jo.getString("id");
					String k_no = jo.getString("k_no");
					String cc = jo.getString("cc");
					String co_name = jo.getString("co_name");
					String piece = jo.getString("piece");
					String weight = jo.getString("weight");
					String fee_freight = jo.getString("fee_freight");

					String order_type = jo.getString("order_type");
					String opt_content = jo.getString("opt_content");
					String bill_status = jo.getString("bill_status");
					String accept_man = jo.getString("accept_man");
					String accept_man_phone = jo.getString("accept_man_phone");
					String accept_man_address = jo
							.getString("accept_man_address");

					String rem = jo.getString("rem");
					String weight_bill = jo.getString("weight_bill");
					String fee_bill = jo.getString("fee_bill");
					String bill_rem = jo.getString("bill_rem");

					String dest_name_src = jo.getString("dest_name_src");
					String pro = jo.getString("pro");

					rem = toemptyrn(rem);
					accept_man_address = toemptyrn(accept_man_address);
					bill_rem = toemptyrn(bill_rem);

					bill = new Bill();
					bill.setId(id);
					bill.setK_no(k_no);
					bill.setCc(cc);
					bill.setCo_name(co_name);
					bill.setPiece(piece);
					bill.setWeight(weight);

					// fee_freight is normalised in two steps: null first becomes "", then ""
					// becomes "0.0", so a bill never stores an empty freight fee.
					if (fee_freight == null) {
						fee_freight = "";
					}

					if ("".equals(fee_freight)) {
						fee_freight = "0.0";
					}

					bill.setFee_freight(fee_freight);
					bill.setRec_at(rec_at);
					bill.setOrder_type(order_type);
					bill.setOpt_at(opt_at);
					bill.setOpt_content(opt_content);
					bill.setBill_status(bill_status);
					bill.setAccept_man(accept_man);
					bill.setAccept_man_phone(accept_man_phone);
					bill.setAccept_man_address(accept_man_address);
					bill.setRem(rem);
					bill.setWeight_bill(weight_bill);
					bill.setFee_bill(fee_bill);
					bill.setBill_rem(bill_rem);

					bill.setDest_name_src(dest_name_src);
					bill.setPro(pro);
				}

				Map<String, String> mapkv = new HashMap<String, String>();
				// The kv loop declares its own jo because the bill block's jo is scoped to the
				// if-block above.
				int count = jdata.getJSONArray("data_kvs").length();

				for (i = 0; i < count; i++) {
					JSONObject jo = (JSONObject) jdata.getJSONArray("data_kvs")
							.get(i);
					String k = jo.getString("k");
					String v = jo.getString("v");
					mapkv.put(k, v);
				}

				resultDesc.setData(bill);
				resultDesc.setData_three(mapkv);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		} else {
			// The code is passed through getStr before comparison, so a code that getStr turns
			// into "304" still selects this branch.
			String codes = KDCommon.getInstance()
					.getStr(resultDesc.getCode());
			if ("304".equals(codes)) {
				// This branch still reads the reply's data as a JSONObject, so a "304" reply must
				// carry a "data_bag" array or it fails with "106".
				JSONObject jdata = (JSONObject) resultDesc.getData();

				List<Bag> list = new ArrayList<Bag>();
				try {
					int count = jdata.getJSONArray("data_bag").length();
					JSONObject jo;

					Bag bag;
					String id;
					String k_no;

					for (i = 0; i < count; i++) {
						jo = (JSONObject) jdata.getJSONArray("data_bag").get(i);
						String comes_at = jo.getString("comes_at");
						if ("null".equals(comes_at)) {
							comes_at = "";
						}
						if (comes_at.length() > 16) {
							comes_at = comes_at.substring(0, 16);
						}

						id = jo.getString("id");
						k_no = jo.getString("k_no");
						String cc = jo.getString("cc");
						String cc_status = jo.getString("cc_status");
						String goods_type = jo.getString("goods_type");
						String traffic_co_name = jo
								.getString("traffic_co_name");
						String weight = jo.getString("weight");

						String rem = KDCommon.getInstance().getStr(
								jo.getString("rem"));

						// b_cb falls back to "0" through getStr. Unlike b_img in trackbags, it has
						// no has() check, so the key must be present.
						String b_cb = KDCommon.getInstance().getStr(
								jo.getString("b_cb"), "0");

						String imgname = jo.getString("imgname");
						// replace removes every occurrence of the substring "null", not just an
						// exact match: "null.jpg" becomes ".jpg" and "null" becomes "".
						imgname = imgname.replace("null", "");

						// Here site_id and site_name are both required, unlike trackOrderDtl where
						// they are optional.
						String site_id = jo.getString("site_id");

						String site_name = jo.getString("site_name");

						// Each bag starts with b_sel set to 0.
						Integer b_sel = 0;

						bag = new Bag();
						bag.setId(id);
						bag.setK_no(k_no);
						bag.setCc(cc);
						bag.setCc_status(cc_status);
						bag.setComes_at(comes_at);
						bag.setGoods_type(goods_type);
						bag.setTraffic_co_name(traffic_co_name);
						bag.setWeight(weight);
						bag.setRem(rem);
						bag.setSite_id(site_id);
						bag.setSite_name(site_name);
						bag.setB_cb(b_cb);
						bag.setImgname(imgname);
						bag.setB_sel(b_sel);
						list.add(bag);
					}
					// Only data_two is written on this path. data, the code and the success flag
					// stay as httpinvoke returned them.
					resultDesc.setData_two(list);
				} catch (JSONException e) {
					parseFailed(resultDesc, "106");
				} catch (Exception e) {
					parseFailed(resultDesc, "107");
				}
			}
		}
		return resultDesc;
	}

	public ResultDesc commitpay(String udata) {
		// Sends udata to the pay endpoint and returns the ResultDesc without further parsing. The
		// caller reads whatever httpinvoke placed in it.
		resultDesc = new ResultDesc();
		String url = "https://api.parcel.example:8080/phoneGCommitPay.action";
		resultDesc = httpinvoke(url, udata);
		return resultDesc;
	}

	public ResultDesc commitInitPay(String udata) {
		// Same pass-through pattern as commitpay, against the init-pay endpoint.
		resultDesc = new ResultDesc();
		String url = "https://api.parcel.example:8080/phoneGInitPay.action";
		resultDesc = httpinvoke(url, udata);
		return resultDesc;
	}

	/**
	 * This is the only call that bypasses httpinvoke. It posts udata as a single form field named
	 * "udata" and returns the raw response body, leaving resultDesc untouched.
	 */
	public String commitwebpay(String udata) {
		NameValuePair[] data_pub = { new NameValuePair("udata", udata) };
		try {
			String backdata = "";
			String url = "https://api.parcel.example:8080/phoneGCommitWebPay.action";
			// The response body is decoded as UTF-8, which is the charset argument passed here.
			backdata = HttpClientUtil.post(url, data_pub, "UTF-8");
			return backdata;
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null is returned only after a caught transport failure, so callers must check for it
		// before using the body.
		return null;
	}

	public ResultDesc commitpayed(String udata) {
		// Pass-through call to the payed endpoint. Like commitpay, it does no parsing of its own.
		resultDesc = new ResultDesc();
		String url = "https://api.parcel.example:8080/phoneGPayed.action";
		resultDesc = httpinvoke(url, udata);
		return resultDesc;
	}

	public ResultDesc trackDtl(String udata) {
		// Loads one bill and its tracking events: data holds the Bill (null if "data_main" is
		// empty) and data_two a List<Track>.
		resultDesc = new ResultDesc();
		String url = "https://api.parcel.example:8080/phoneGTrackDtl.action";
		resultDesc = httpinvoke(url, udata);
		int i = 0;
		if (resultDesc.isSuccess()) {
			JSONObject jdata = (JSONObject) resultDesc.getData();
			try {

				Bill bill = null;
				if (jdata.getJSONArray("data_main").length() > 0) {
					JSONObject jo = (JSONObject) jdata.getJSONArray(
							"data_main").get(0);
					String rec_at = jo.getString("rec_at");
					if (rec_at.length() > 16) {
						rec_at = rec_at.substring(0, 16);
					}

					String opt_at = jo.getString("opt_at");
					if (opt_at.length() > 16) {
						opt_at = opt_at.substring(0, 16);
					}

					String id = jo.getString("id");
					String k_no = jo.getString("k_no");
					String cc = jo.getString("cc");
					String co_name = jo.getString("co_name");
					String piece = jo.getString("piece");
					String weight = jo.getString("weight");
					String fee_freight = jo.getString("fee_freight");
					String order_type = jo.getString("order_type");
					String opt_content = jo.getString("opt_content");
					String bill_status = jo.getString("bill_status");
					String accept_man = jo.getString("accept_man");
					String accept_man_phone = jo.getString("accept_man_phone");
					String accept_man_address = jo
							.getString("accept_man_address");

					String rem = jo.getString("rem");
					String weight_bill = jo.getString("weight_bill");
					String fee_bill = jo.getString("fee_bill");
					String bill_rem = jo.getString("bill_rem");

					String dest_name_src = jo.getString("dest_name_src");
					String pro = jo.getString("pro");
					String imgname = jo.getString("imgname");
					// cnt_f defaults to "1" here, while trackbags reads it unconditionally. It
					// goes through getStr with "1" as the fallback when present.
					String cnt_f = "1";
					if (jo.has("cnt_f")) {
						cnt_f = KDCommon.getInstance().getStr(
								jo.getString("cnt_f"), "1");
					}
					rem = toemptyrn(rem);
					accept_man_address = toemptyrn(accept_man_address);
					bill_rem = toemptyrn(bill_rem);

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
					bill.setAccept_man_address(accept_man_address);
					bill.setRem(rem);
					bill.setWeight_bill(weight_bill);
					bill.setFee_bill(fee_bill);
					bill.setBill_rem(bill_rem);
					bill.setDest_name_src(dest_name_src);
					bill.setPro(pro);
					bill.setImgname(imgname);
					bill.setCnt_f(cnt_f);
				}

				List<Track> list = new ArrayList<Track>();

				// Each event needs both "time" and "context". One missing key fails the whole call
				// with "106".
				int count = jdata.getJSONArray("data").length();
				JSONObject jo;

				Track track;
				for (i = 0; i < count; i++) {
					jo = (JSONObject) jdata.getJSONArray("data").get(i);
					String at = jo.getString("time");
					// Event times keep 19 characters instead of 16, so seconds survive. A
					// 25-character value keeps its first 19, and shorter values are unchanged.
					if (at.length() > 19) {
						at = at.substring(0, 19);
					}
					String context = jo.getString("context");

					track = new Track();
					track.setOpt_at(at);
					track.setOpt_content(context);
					list.add(track);
				}

				// The event list keeps server order, and an empty "data" array yields an empty
				// list beside the bill.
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

	public ResultDesc trackwebpay(String udata) {
		// Prepares a payment screen. data gets the coupons, data_two the WebKv list, data_three a
		// Bill holding only fee and score fields, and data_four the payment channels as NavEntity.
		resultDesc = new ResultDesc();
		String url = "https://api.parcel.example:8080/phoneGTrackDoWeb.action";
		resultDesc = httpinvoke(url, udata);
		int i = 0;
		if (resultDesc.isSuccess()) {
			JSONObject jdata = (JSONObject) resultDesc.getData();

			try {

				List<Coupon> listCoupon = new ArrayList<Coupon>();
				List<WebKv> listkv = new ArrayList<WebKv>();

				// These fee and score values sit at the top level of the reply, not in an array,
				// and all of them are required.
				Bill bill = new Bill();
				String fee_bill = jdata.getString("fee_bill");
				String coupon_id = jdata.getString("coupon_id");
				String coupon_money = jdata.getString("coupon_money");
				String fee_last = jdata.getString("fee_last");

				String i_score = jdata.getString("i_score");
				String d_feescore = jdata.getString("d_feescore");
				String rem = jdata.getString("rem");

				bill.setFee_bill(fee_bill);
				bill.setCoupon_id(coupon_id);
				bill.setCoupon_money(coupon_money);
				bill.setFee_last(fee_last);
				bill.setI_score(i_score);
				bill.setD_feescore(d_feescore);

				bill.setRem(rem);
				Coupon coupon;

				int count = jdata.getJSONArray("data").length();
				JSONObject jo;

				for (i = 0; i < count; i++) {
					jo = (JSONObject) jdata.getJSONArray("data").get(i);
					String at_e = jo.getString("at_e");
					// Coupon expiry at_e is cut to 16 characters, the same as the bill times.
					if (at_e.length() > 16) {
						at_e = at_e.substring(0, 16);
					}
					String id = jo.getString("id");
					String money = jo.getString("money");
					String code = jo.getString("code");
					String tye = jo.getString("tye");
					String money_mini = jo.getString("money_mini");

					coupon = new Coupon();
					coupon.setId(id);
					coupon.setMoney(money);
					coupon.setAt_e(at_e);
					coupon.setCode(code);
					coupon.setTye(tye);
					coupon.setMoney_mini(money_mini);
					listCoupon.add(coupon);
				}

				// Unlike the other methods, the pairs stay in a list, so duplicate keys and their
				// order are kept.
				count = jdata.getJSONArray("data_kvs").length();

				for (i = 0; i < count; i++) {
					jo = (JSONObject) jdata.getJSONArray("data_kvs").get(i);
					String k = jo.getString("k");
					String v = jo.getString("v");

					WebKv kv = new WebKv();
					kv.setK(k);
					kv.setV(v);
					listkv.add(kv);
				}

				NavEntity navEntity;

				List<NavEntity> listNav = new ArrayList<NavEntity>();
				// One NavEntity per channel. The raw name picks the icon and becomes nav_class,
				// and name_s is what is displayed.
				count = jdata.getJSONArray("data_channel").length();

				for (i = 0; i < count; i++) {
					jo = (JSONObject) jdata.getJSONArray("data_channel").get(i);
					String id = jo.getString("id");
					String name = jo.getString("name");
					String name_s = jo.getString("name_s");
					String money_unit = jo.getString("money_unit");
					String rate = jo.getString("rate");
					String rem_h = jo.getString("rem");
					jo.getString("seq");
					String mount = jo.getString("mount");

					// Builds the hint from amount and unit inside corner brackets: mount "12.5"
					// with money_unit "USD" gives "【12.5 USD】".
					String rem_intr = "【" + mount + " " + money_unit + "】";

					navEntity = new NavEntity();
					navEntity.setId(id);
					navEntity.setName(name_s);
					navEntity.setHint(rem_intr);
					// The icon key is chosen by exact channel name: "wechat" and "qfwechat" both
					// map to "pay_wx", and any unlisted name falls back to "pay_shop", the same
					// key as "shop".
					if ("paypal".equals(name)) {
						navEntity.setImg_nav("pay_paypal");
					} else if ("alipay".equals(name)) {
						navEntity.setImg_nav("pay_zfb");
					} else if ("qfzfb".equals(name)) {
						navEntity.setImg_nav("pay_hkzfb");
					} else if ("wechat".equals(name) || "qfwechat".equals(name)) {
						navEntity.setImg_nav("pay_wx");
					} else if ("shop".equals(name)) {
						navEntity.setImg_nav("pay_shop");
					} else if ("daofu".equals(name)) {
						navEntity.setImg_nav("pay_df");
					} else {
						navEntity.setImg_nav("pay_shop");
					}

					// Every channel gets an empty image hint, group "0" and b_sel 0. Rate, unit
					// and amount are copied into the spare nav_rem fields so callers can read them
					// back.
					navEntity.setImg_hint("");

					navEntity.setNav_class(name);
					navEntity.setNav_group("0");
					navEntity.setB_sel(0);
					navEntity.setNav_rem(rem_h);
					navEntity.setNav_remone(money_unit);
					navEntity.setNav_remtwo(rate);
					navEntity.setNav_remthree(mount);

					listNav.add(navEntity);
				}

				// The four slots are filled only after all three arrays have parsed. A failure in
				// any array leaves none of them set.
				resultDesc.setData_four(listNav);
				resultDesc.setData_three(bill);

				resultDesc.setData_two(listkv);
				resultDesc.setData(listCoupon);

			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
}
