/*
 * Wraps the package-related server actions for one waybill. Each method posts the caller's udata
 * string through BaseDao.httpinvoke to a fixed action under baseurl. The query methods then turn
 * the returned JSON object into beans: trackbags builds Bag rows plus a key/value map, commitBagCb
 * returns at most one Bag, and trackPreSites builds PreSite entries with a letter group for
 * indexing. Every method replaces the inherited resultDesc field and returns it. On a parse error,
 * parseFailed marks the result failed with code 106 or 107, and its data keeps the raw JSON
 * object.
 */
package com.fenrotro.dao;

import android.content.Context;

import com.fenrotro.bean.Bag;
import com.fenrotro.bean.PreSite;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.util.Fan_jian;
import com.fenrotro.util.KDCommon;
import com.fenrotro.util.Trans2PinYin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 包裹列表
 */
public class BagsListDao extends BaseDao {

	public BagsListDao(Context context) {
		super(context);
	}

	// 运单包裹查询接口
	public ResultDesc trackbags(String udata) {
		resultDesc = new ResultDesc();
		resultDesc = httpinvoke(baseurl+"phoneGTrackBags.action", udata);
		// Only a successful response is parsed; otherwise the httpinvoke result, with its code and
		// message, is returned untouched.
		if (resultDesc.isSuccess()) {
			JSONObject data = (JSONObject) resultDesc.getData();
			try {
				List<Bag> bagslist = new ArrayList<Bag>();
				JSONArray jsonarray = data.getJSONArray("data");
				// The rows are ordered by their seq field through KDCommon before any of them is
				// read.
				KDCommon.getInstance().arraySortInt(jsonarray, "seq", true);
				Map<String, String> data_three = new HashMap<String, String>();
				Bag bag = null;
				String b_jiyun_site_more = "";
				// Every k/v pair is copied into data_three, where a repeated key keeps its last
				// value; b_jiyun_site_more likewise ends up with the last matching v.
				for (int k = 0; k < data.getJSONArray("data_kvs").length(); k++) {
					JSONObject data_kvs = (JSONObject) data.getJSONArray(
							"data_kvs").get(k);
					if ("b_jiyun_site_more".equals(data_kvs.getString("k"))) {
						b_jiyun_site_more = data_kvs.getString("v");
					}
					data_three.put(data_kvs.getString("k"),
							data_kvs.getString("v"));
				}
				String siteid = "";
				for (int i = 0; i < data.getJSONArray("data").length(); i++) {
					JSONObject json = (JSONObject) data.getJSONArray("data")
							.get(i);
					String id = json.getString("id");
					String k_no = json.getString("k_no");
					String cc = json.getString("cc");
					String cc_status = json.getString("cc_status");
					String comesAt = json.getString("comes_at");
					// The literal text "null" is blanked, and longer values are cut to 16
					// characters, so a 19-character value loses its last 3.
					if ("null".equals(comesAt)) {
						comesAt = "";
					}
					if (comesAt.length() > 16) {
						comesAt = comesAt.substring(0, 16);
					}
					String goodstype = json.getString("goods_type");
					String traffic_co_name = json.getString("traffic_co_name");

					String weight = json.getString("weight");// 运单的总重量(运单项目)
					// remark限制
					String remark = KDCommon.getInstance().getStr(
							json.getString("rem"));// 备注
					String b_cb = json.getString("b_cb");
					if ("".equals(b_cb)) {
						b_cb = "0";
					}
					String imgname = json.getString("imgname");
					// replace drops every occurrence of "null" inside the name, not only a value
					// that is entirely "null".
					imgname = imgname.replace("null", "");
					String w_max = "0";
					// w_max and b_img fall back to "0" when the key is absent, and both site
					// fields stay empty when site_id is absent.
					if (json.has("w_max")) {
						w_max = KDCommon.getInstance().getStr(
								json.getString("w_max"), "0");
					}
					String site_id = "";
					String site_name = "";
					if (json.has("site_id")) {
						site_id = KDCommon.getInstance().getStr(
								json.getString("site_id"));
						site_name = json.getString("site_name");
					}
					// When b_jiyun_site_more is "1", siteid latches onto the first non-empty
					// site_id met in row order and never changes after that.
					if ("1".equals(b_jiyun_site_more)
							&& "".equals(siteid)
							&& !"".equals(site_id)) {
						siteid = site_id;
					}
					String b_img = "0";
					if (json.has("b_img")) {
						b_img = KDCommon.getInstance().getStr(
								json.getString("b_img"), "0");
					}
					bag = new Bag();
					bag.setId(id);
					bag.setK_no(k_no);
					bag.setCc(cc);
					bag.setCc_status(cc_status);
					bag.setComes_at(comesAt);
					bag.setGoods_type(goodstype);
					bag.setTraffic_co_name(traffic_co_name);
					bag.setWeight(weight);
					bag.setRem(remark);
					bag.setSite_id(site_id);
					bag.setSite_name(site_name);
					bag.setB_cb(b_cb);
					bag.setImgname(imgname);
					bag.setW_max(w_max);
					// Without the multi-site flag every bag gets b_sel 1. With the flag, a bag is
					// selected only if its site_id equals siteid as it stands at this row. For
					// site_ids "", "12", "7", "12" that gives 1, 1, 0, 1, because the first row is
					// compared while siteid is still empty.
					if (!"1".equals(b_jiyun_site_more)) {
						bag.setB_sel(1);
					} else if (siteid.equals(site_id)) {
						bag.setB_sel(1);
					} else {
						bag.setB_sel(0);
					}
					bag.setB_img(b_img);
					bagslist.add(bag);
				}
				// data is replaced by the Bag list only after every row has parsed, so a failure
				// midway leaves the raw JSON object in place.
				resultDesc.setData(bagslist);
				resultDesc.setData_three(data_three);
			} catch (JSONException e) {
				// JSON structure errors map to 106; anything else, such as a failed cast, maps to
				// 107.
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}

	// 运单跟踪修改包裹接口
	public ResultDesc savebag(String udata) {
		// The httpinvoke result is returned unparsed, and on a non-empty body its data is the
		// parsed JSONObject.
		resultDesc = new ResultDesc();
		resultDesc = httpinvoke(baseurl+"phoneGCommitBag.action", udata);
		return resultDesc;
	}

	// 运单包裹现金接口
	public ResultDesc commitBagCb(String udata) {
		resultDesc = new ResultDesc();
		resultDesc = httpinvoke(baseurl+"phoneGCommitBagCB.action", udata);

		if (resultDesc.isSuccess()) {
			Bag bag;
			JSONObject data = (JSONObject) resultDesc.getData();
			try {
				bag = null;
				// Only the first row is read, and an empty array leaves data null while the result
				// still reports success.
				if (data.getJSONArray("data").length() > 0) {
					JSONObject json = (JSONObject) data.getJSONArray("data").get(
							0);
					String id = json.getString("id");
					String cc = json.getString("cc");
					String b_cb = json.getString("b_cb");
					bag = new Bag();
					bag.setId(id);
					bag.setCc(cc);
					bag.setB_cb(b_cb);
				}
				resultDesc.setData(bag);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}

		}
		return resultDesc;
	}

	// 包裹删除接口
	public ResultDesc deletebag(String udata) {
		resultDesc = new ResultDesc();
		// As with savebag, nothing beyond httpinvoke's own parsing is done.
		resultDesc = httpinvoke(baseurl+"phoneGDeleteBag.action", udata);
		return resultDesc;
	}

	public ResultDesc trackPreSites(String udata) {
		resultDesc = new ResultDesc();
		resultDesc = httpinvoke(baseurl+"phoneGTrackPreSite.action",udata);
		if (resultDesc.isSuccess()) {
			JSONObject data = (JSONObject) resultDesc.getData();
			try {
				List<PreSite> presites = new ArrayList<PreSite>();
				// length is the row count and decides whether letter grouping is done at all.
				Integer length = data.getJSONArray("data").length();
				for (int i = 0; i < data.getJSONArray("data").length(); i++) {
					JSONObject json = (JSONObject) data.getJSONArray("data").get(
							i);
					String id = json.getString("id");
					String k_no = json.getString("k_no");
					String code = json.getString("code");
					String name = json.getString("name");
					// The first pinyin letter is taken from the name after Fan_jian.fantojian,
					// while the PreSite keeps the unchanged name.
					String name2 = Fan_jian.fantojian(name);
					// 首字母分组，未归入 OPQ/RST/UVW/XYZ 时取 group
					String group = "所有";
					String py = "RST";
					// With 8 rows or fewer every entry's py is "所有"; the initial "RST" is always
					// overwritten on one path or the other.
					if(length>8){
						String first = Trans2PinYin.trans2PinYinOne(name2);
						String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
						// A first letter that is not found in A–Z becomes "未知", which matches none
						// of the groups below, so group stays "所有".
						if(letters.indexOf(first)==-1){
							first="未知";
						}
						if("ABCD".indexOf(first)!=-1){
							group="ABCD";
						}
						if("EFG".indexOf(first)!=-1){
							group="EFG";
						}
						if("HIJK".indexOf(first)!=-1){
							group="HIJK";
						}
						if("LMN".indexOf(first)!=-1){
							group="LMN";
						}
						// Letters O–Z set py directly to OPQ, RST, UVW or XYZ, while A–N fall back
						// to group. For example, first letter "B" gives py ABCD, "S" gives RST,
						// and "未知" leaves py "所有".
						if("OPQ".indexOf(first)!=-1){
							py="OPQ";
						}else{
							if("RST".indexOf(first)!=-1){
								py = "RST";
							}else{
								if("UVW".indexOf(first)!=-1){
									py="UVW";
								}else{
									if("XYZ".indexOf(first)!=-1){
										py="XYZ";
									}else{
										py = group;
									}
								}
							}
						}
					}else{
						py = group;
					}
					PreSite presite = new PreSite();
					presite.setId(id);
					presite.setK_no(k_no);
					presite.setCode(code);
					presite.setName(name);
					presite.setPy(py);
					presites.add(presite);
				}
				resultDesc.setData(presites);
			} catch (JSONException e) {
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
}
