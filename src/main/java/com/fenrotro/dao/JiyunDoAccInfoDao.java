/*
 * Fetches address and shipping-type data from two server endpoints and converts the JSON replies
 * into a DoAccInfo bean. Both methods send postdata through the inherited httpinvoke and keep the
 * reply in the inherited resultDesc field. They parse only when that reply reports success, and
 * then put the built bean in the data slot in place of the raw JSONObject. A JSONException goes to
 * parseFailed with code 106 and any other exception with code 107, so callers always get a
 * ResultDesc back instead of a thrown error.
 */
package com.fenrotro.dao;

import android.content.Context;

import com.fenrotro.bean.AccAddr;
import com.fenrotro.bean.BagDoType;
import com.fenrotro.bean.DoAccInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.util.JsonRNT;
import com.fenrotro.util.KDCommon;

import java.util.HashMap;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JiyunDoAccInfoDao extends BaseDao {
	public JiyunDoAccInfoDao(Context context) {
		super(context);
	}

	/**
	 * Requires the data_def, data_addr, data_kjlx and data_kvs arrays in the reply. If any of them
	 * is absent, getJSONArray throws and the whole parse ends with code 106, dropping the entries
	 * already read.
	 */
	public ResultDesc trackaccs(String postdata){
		resultDesc = new ResultDesc();
		resultDesc = this.httpinvoke("https://api.example:8080/phoneGTrackDoaccs.action",postdata);
		if(resultDesc.isSuccess()){
			JSONObject json = (JSONObject) resultDesc.getData();
			try {
				DoAccInfo accinfo = new DoAccInfo();
				for(int i=0;i<json.getJSONArray("data_def").length();i++){
				JSONObject datadef = (JSONObject) json.getJSONArray("data_def").get(i);
				String datadef_phone = datadef.getString("phone");
				String datadef_linkman = datadef.getString("linkman");
				String encodeStr = datadef.getString("address");
				// The address arrives encoded and is stored only after rntDecode; the other fields
				// are copied as given.
				String datadef_address = JsonRNT.getInstance().rntDecode(encodeStr);
				String datadef_post_code = datadef.getString("post_code");
				String datadef_nation = datadef.getString("nation");
				String datadef_city = datadef.getString("city");
				String datadef_id = datadef.getString("id");
				String datadef_b_def = datadef.getString("b_def");
				// idcard is optional: without the key the address keeps an empty string, and with
				// it the value goes through getStr.
				String datadef_idcard = "";
				if(datadef.has("idcard"))
				datadef_idcard = KDCommon.getInstance().getStr(datadef.getString("idcard"));
				AccAddr acc = new AccAddr();
				acc.setPhone(datadef_phone);
				acc.setLinkman(datadef_linkman);
				acc.setAddress(datadef_address);
				acc.setPost_code(datadef_post_code);
				acc.setNation(datadef_nation);
				acc.setCity(datadef_city);
				acc.setId(datadef_id);
				acc.setB_def(datadef_b_def);
				acc.setIdcard(datadef_idcard);
				// Each pass overwrites the default address, so with several data_def entries the
				// last one is kept; an empty array leaves it unset.
				accinfo.setDefaddr(acc);
				}
				for(int i=0;i<json.getJSONArray("data_addr").length();i++){
				JSONObject dataaddr = (JSONObject) json.getJSONArray("data_addr").get(i);
				String dataaddr_phone = dataaddr.getString("phone");
				String dataaddr_linkman = dataaddr.getString("linkman");
				String encodeStr = dataaddr.getString("address");
				String dataaddr_address = JsonRNT.getInstance().rntDecode(encodeStr);
				String dataaddr_post_code = dataaddr.getString("post_code");
				String dataaddr_nation = dataaddr.getString("nation");
				String dataaddr_city = dataaddr.getString("city");
				String dataaddr_id = dataaddr.getString("id");
				String dataaddr_b_def = dataaddr.getString("b_def");
				String dataaddr_idcard = "";
				if(dataaddr.has("idcard"))
				dataaddr_idcard = KDCommon.getInstance().getStr(dataaddr.getString("idcard"));
				AccAddr acc = new AccAddr();
				acc.setPhone(dataaddr_phone);
				acc.setLinkman(dataaddr_linkman);
				acc.setAddress(dataaddr_address);
				acc.setPost_code(dataaddr_post_code);
				acc.setNation(dataaddr_nation);
				acc.setCity(dataaddr_city);
				acc.setId(dataaddr_id);
				acc.setB_def(dataaddr_b_def);
				acc.setIdcard(dataaddr_idcard);
				accinfo.getLaddr().add(acc);
				}
				for(int i=0;i<json.getJSONArray("data_kjlx").length();i++){
				JSONObject datakj = (JSONObject) json.getJSONArray("data_kjlx").get(i);
				String datakj_cc_type = datakj.getString("cc_type");
				accinfo.getLkjlx().add(datakj_cc_type);
				}
				// Pairs are keyed by k, so a repeated k keeps the v of its later entry; for
				// example k=a,v=1 followed by k=a,v=2 leaves a mapped to 2.
				HashMap<String, String> datakv = new HashMap<String, String>();
				for(int i=0;i<json.getJSONArray("data_kvs").length();i++){
				JSONObject datakvs = (JSONObject) json.getJSONArray("data_kvs").get(i);
				datakv.put(datakvs.getString("k"), datakvs.getString("v"));
				}
				// The bean goes to the primary slot and the key/value map to data_three, and both
				// are set only after every array has parsed.
				resultDesc.setData(accinfo);
				resultDesc.setData_three(datakv);
			} catch (JSONException e) {
				System.out.println("1jse.toString() = " + e.toString());
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				System.out.println("2e.toString() = " + e.toString());
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
	
	/**
	 * data_kjlx and data_info are both required, so a reply missing either one is reported as 106.
	 */
	public ResultDesc trackinfos(String postdata){
		resultDesc = new ResultDesc();
		resultDesc = this.httpinvoke("https://api.example:8080/phoneGTrackDoinfos.action",postdata);
		if(resultDesc.isSuccess()){
			JSONObject json = (JSONObject) resultDesc.getData();
			try {
				DoAccInfo accinfo = new DoAccInfo();
				for(int i=0;i<json.getJSONArray("data_kjlx").length();i++){
				JSONObject datakj = (JSONObject) json.getJSONArray("data_kjlx").get(i);
				String datakj_cc_type = datakj.getString("cc_type");
				BagDoType bft = new BagDoType();
				bft.setName(datakj_cc_type);
				accinfo.getlBagDoType().add(bft);
				// The first type in reply order becomes the preselected default; with an empty
				// array no default is set.
				if(i==0){
					accinfo.setDefbagdotype(bft);
				}
			}
			  String data_info  = json.getString("data_info");
			  accinfo.setDbfs_hint(data_info);

				resultDesc.setData(accinfo);
			} catch (JSONException e) {
				
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
	

}
