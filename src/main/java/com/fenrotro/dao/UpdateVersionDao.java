/*
 * Asks the server for the latest app version matching k_no and turns the reply into an
 * UpdateVersion inside the returned ResultDesc. The request goes through httpinvoke from BaseDao.
 * Only a reply whose ResultDesc reports success is parsed; any other result is returned as it came
 * back.
 */
package com.fenrotro.dao;

import android.content.Context;

import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.UpdateVersion;
import com.fenrotro.util.JsonRNT;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class UpdateVersionDao extends BaseDao {

	public UpdateVersionDao(Context context) {
		super(context);
	}

	// 获取同 k_no 的最新版本
	public ResultDesc findMaxUpdateVersion(String ver_s, Integer k_no) {
		resultDesc = new ResultDesc();
		String href = "https://api.courier.example:8080/phoneGUpdateVersion.action";
		// The body is a single-quoted JSON-like string in which ver_s is quoted and k_no is not.
		String udata = "{'k_no':" + k_no + ",'ver':'" + ver_s + "'}";
		resultDesc = httpinvoke(href, udata);
		if (resultDesc.isSuccess()) {
			JSONObject json_o = (JSONObject) resultDesc.getData();
			try {
				JSONObject json_data = json_o.getJSONObject("data");
				UpdateVersion version = new UpdateVersion();
				version.setId(json_data.getInt("id"));
				version.setVersionName(json_data.getString("versionName"));
				// updateText arrives with line breaks, tabs and quotes encoded as marker words, so
				// it is decoded before it is stored.
				version.setUpdateText(JsonRNT.getInstance().rntDecode(json_data.getString("updateText")));
				version.setUrl(json_data.getString("url"));
				// Replaces the raw JSONObject payload, so on success getData() holds an
				// UpdateVersion.
				resultDesc.setData(version);
			} catch (JSONException e) {
				// A missing or wrongly typed key lands here and goes to parseFailed with "106";
				// any other exception uses "107".
				parseFailed(resultDesc, "106");
			} catch (Exception e) {
				parseFailed(resultDesc, "107");
			}
		}
		return resultDesc;
	}
}
