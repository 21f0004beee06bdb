/*
 * Loads the destinations, carriers, fee quotes and optional lookup lists for a shipment from one
 * server call. When the reply succeeds, trackDos fills a DoCoInfo from the required data_dest,
 * data_traffic and data_fee arrays. It then builds separate site, key/value and area lists from
 * the optional arrays. The four results are spread over the data, data_two, data_three and
 * data_four slots of the shared resultDesc. JSON errors go to parseFailed as 106 and any other
 * exception as 107.
 */
package com.fenrotro.dao;

import android.content.Context;

import com.fenrotro.bean.Dict;
import com.fenrotro.bean.DoCoInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.TrafficCo;
import com.fenrotro.bean.TrafficCoFee;
import com.fenrotro.bean.WebKv;
import com.fenrotro.db.entity.DestInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JiyunDoCoInfoDao extends BaseDao {
	public JiyunDoCoInfoDao(Context context) {
		super(context);
	}

	public ResultDesc trackDos(String postdata) {
		resultDesc = new ResultDesc();
		resultDesc = this.httpinvoke("https://api.example:8080/phoneGTrackDos.action", postdata);
		if (resultDesc.isSuccess()) {
			JSONObject json = (JSONObject) resultDesc.getData();
			try {
				DoCoInfo doinfo = new DoCoInfo();
				// dt starts at a fixed sentinel string; the fee loop below replaces it once, with
				// the first non-empty fee dt.
				doinfo.setDt("\u8bf7\u9009\u62e9");
				// data_dest, data_traffic and data_fee are read without a has() check, so a reply
				// lacking any of them fails the whole parse with 106.
				for (int i = 0; i < json.getJSONArray("data_dest").length(); i++) {
					JSONObject jsondest = (JSONObject) json.getJSONArray(
							"data_dest").get(i);
					String jsondest_py = jsondest.getString("py");
					String jsondest_dest_name = jsondest.getString("dest_name");

					DestInfo destinfo = new DestInfo();
					destinfo.setPy(jsondest_py);
					destinfo.setName(jsondest_dest_name);

					doinfo.getLdest().add(destinfo);
				}
				for (int i = 0; i < json.getJSONArray("data_traffic").length(); i++) {
					JSONObject datatraffic = (JSONObject) json.getJSONArray(
							"data_traffic").get(i);
					String datatraffic_id = datatraffic.getString("id");
					String datatraffic_co_id = datatraffic.getString("co_id");
					String datatraffic_k_no = datatraffic.getString("k_no");
					String datatraffic_code = datatraffic.getString("code");
					String datatraffic_name = datatraffic.getString("name");
					String datatraffic_rem = datatraffic.getString("rem");
					String datatraffic_name_ft = datatraffic
							.getString("name_ft");
					String datatraffic_w_first = datatraffic
							.getString("w_first");
					String datatraffic_w_next = datatraffic.getString("w_next");

					TrafficCo traffic = new TrafficCo();
					// The carrier is added to the list before its fields are set; the list holds
					// the same object, so the later setters still show in it.
					doinfo.getLco().add(traffic);

					traffic.setId(datatraffic_id);
					traffic.setCo_id(datatraffic_co_id);
					traffic.setK_no(datatraffic_k_no);
					traffic.setCode(datatraffic_code);
					traffic.setName(datatraffic_name);
					traffic.setRem(datatraffic_rem);
					traffic.setName_ft(datatraffic_name_ft);
					traffic.setW_first(datatraffic_w_first);
					traffic.setW_next(datatraffic_w_next);
				}

				for (int i = 0; i < json.getJSONArray("data_fee").length(); i++) {
					JSONObject datafee = (JSONObject) json.getJSONArray(
							"data_fee").get(i);
					String datafee_co = datafee.getString("co");
					String datafee_fee = datafee.getString("fee");
					String datafee_rem = datafee.getString("rem");
					String datafee_wt = datafee.getString("wt");
					String datafee_dt = datafee.getString("dt");
					String datafee_imgname = datafee.getString("imgname");

					// This applies only while dt still equals the initial sentinel: for fees with
					// dt values "", "A", "B" in that order, dt becomes "A" and keeps it.
					if ("\u8bf7\u9009\u62e9".equals(doinfo.getDt())) {
						if (!(datafee_dt.equals("")))
							doinfo.setDt(datafee_dt);
					}

					// A fee sent as JSON null comes back from getString as the text "null"; it and
					// an empty fee are both treated as zero before parsing.
					if ("null".equals(datafee_fee)) {
						datafee_fee = "0.0";
					}
					if ("".equals(datafee_fee)) {
						datafee_fee = "0.0";
					}
					// 保留两位小数并四舍五入
					Double value = Double.parseDouble(datafee_fee);
					BigDecimal bd = BigDecimal.valueOf(value);
					// Worked example: "12.345" rounds half up to 12.35 and is stored as "12.35".
					// "5" is stored as "5.0", because the string is built from the double and not
					// from the scaled BigDecimal.
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					value = bd.doubleValue();

					TrafficCoFee trafficfee = new TrafficCoFee();
					doinfo.getLfee().add(trafficfee);
					trafficfee.setCo(datafee_co);
					trafficfee.setFee(value + "");
					trafficfee.setRem(datafee_rem);
					trafficfee.setWt(datafee_wt);
					trafficfee.setDt(datafee_dt);
					// Every fee starts unselected, with b_sel 0.
					trafficfee.setB_sel(0);
					trafficfee.setImgname(datafee_imgname);
				}

				// For the optional arrays, a missing key leaves its list empty instead of failing
				// the parse.
				List<Dict> lsite = new ArrayList<Dict>();
				if (json.has("data_site")) {
					for (int i = 0; i < json.getJSONArray("data_site").length(); i++) {
						JSONObject jsonsite = (JSONObject) json.getJSONArray(
								"data_site").get(i);
						String jsonsite_id = jsonsite.getString("id");
						String jsonsite_name = jsonsite.getString("name");

						Dict dict = new Dict();
						lsite.add(dict);
						dict.setId(jsonsite_id);
						dict.setName(jsonsite_name);
					}
				}

				List<WebKv> lkv = new ArrayList<WebKv>();
				if (json.has("data_kvs")) {
					for (int i = 0; i < json.getJSONArray("data_kvs").length(); i++) {
						JSONObject jsonkv = (JSONObject) json.getJSONArray(
								"data_kvs").get(i);
						String jsonkv_k = jsonkv.getString("k");
						String jsonkv_v = jsonkv.getString("v");

						WebKv webkv = new WebKv();
						lkv.add(webkv);
						webkv.setK(jsonkv_k);
						webkv.setV(jsonkv_v);
					}
				}

				List<Dict> larea = new ArrayList<Dict>();
				if(json.has("data_area")){
					for (int i = 0; i < json.getJSONArray("data_area").length(); i++) {
						JSONObject jsonArea = (JSONObject) json.getJSONArray("data_area").get(i);
						String jsonarea_id = jsonArea.getString("name");
						String jsonarea_code = jsonArea.getString("code");
						String jsonarea_name = jsonArea.getString("name");
						Dict dict = new Dict();
						larea.add(dict);
						dict.setId(jsonarea_id);
						dict.setCode(jsonarea_code);
						dict.setName(jsonarea_name);
					}
					
				}
				// data is replaced by the DoCoInfo only once all arrays have parsed.
				resultDesc.setData(doinfo);
				resultDesc.setData_two(lsite);
				resultDesc.setData_three(lkv);
				resultDesc.setData_four(larea);
			} catch (JSONException e) {

				parseFailed(resultDesc, "106");
			} catch (Exception e) {

				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
}
