package com.fenrotro.util;

/**
 * 回车、换行、制表符及单引号的编码与解码
 */
public class JsonRNT {
	private static JsonRNT instance = new JsonRNT();

	public static JsonRNT getInstance() {
		return instance;
	}

	// 编码：只替换原字符，已编码的内容不变
	public String rntEncode(String v) {
		String r = v;
		r = r.replace("\r\n", "okrnok");
		r = r.replace("\r", "okrok");
		r = r.replace("\n", "oknok");
		r = r.replace("\t", "oktok");
		r = r.replace("'", "oksqok");
		return r;
	}

	// 解码
	public String rntDecode(String v) {
		String r = v;
		r = r.replace("okrnok", "\r\n");
		r = r.replace("okrok", "\r");
		r = r.replace("oknok", "\n");
		r = r.replace("oktok", "\t");
		r = r.replace("oksqok", "'");
		return r;
	}
}
