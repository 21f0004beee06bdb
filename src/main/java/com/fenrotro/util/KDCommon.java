/*
 * Gathers shared helpers: mapping null-like text to a default, sorting a JSON array by an integer
 * key, lenient number parsing and decimal rounding.
 */
package com.fenrotro.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 公共方法
 */
public class KDCommon {
	private static KDCommon instance = new KDCommon();

	public static KDCommon getInstance() {
		return instance;
	}

	// 空值（null、"null"）返回空串
	public String getStr(String s) {
		return getStr(s, "");
	}

	// 空值（null、空串、"null"）返回默认值
	public String getStr(String s, String def) {
		// An empty string also maps to def, so getStr("", "x") gives "x"; through the one-argument
		// form the result is "" either way.
		if (s == null || "".equals(s) || "null".equals(s)) {
			return def;
		}
		return s;
	}

	// 按整数字段排序
	public List<JSONObject> arraySortInt(JSONArray array, final String key,
			final boolean asc) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				// optInt gives 0 for a missing key, so such objects sort among real zeros;
				// Collections.sort is stable, so ties keep their array order in both directions.
				int r = Integer.compare(a.optInt(key), b.optInt(key));
				return asc ? r : -r;
			}
		});
		return list;
	}

	// 转换为数字，出错返回 0
	public static double parseDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			// Any failure, including a null argument, gives 0, so the caller cannot tell "abc"
			// from "0".
			return 0;
		}
	}

	// 四舍五入保留 digits 位小数
	public static double RoundEx(double value, int digits) {
		// Going through Double.toString keeps the short decimal form: 2.675 becomes "2.675" and
		// rounds to 2.68 at 2 digits, whereas new BigDecimal(2.675) is 2.67499... and would round
		// to 2.67.
		BigDecimal bd = new BigDecimal(Double.toString(value));
		return bd.setScale(digits, RoundingMode.HALF_UP).doubleValue();
	}
}
