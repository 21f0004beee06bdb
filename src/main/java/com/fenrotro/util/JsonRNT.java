/*
 * Encodes and decodes carriage returns, line feeds, tabs and single quotes as marker words,
 * through one shared instance.
 */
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
		// CRLF is replaced first, so it becomes the single marker okrnok instead of okrokoknok.
		r = r.replace("\r\n", "okrnok");
		r = r.replace("\r", "okrok");
		r = r.replace("\n", "oknok");
		r = r.replace("\t", "oktok");
		r = r.replace("'", "oksqok");
		return r;
	}

	private static final String[] CODES = { "okrnok", "okrok", "oknok", "oktok", "oksqok" };
	private static final String[] CHARS = { "\r\n", "\r", "\n", "\t", "'" };

	// 解码：从左到右一次替换，替换出的字符不再参与解码
	public String rntDecode(String v) {
		StringBuilder r = new StringBuilder();
		next: for (int i = 0; i < v.length(); i++) {
			for (int k = 0; k < CODES.length; k++) {
				if (v.startsWith(CODES[k], i)) {
					r.append(CHARS[k]);
					// Skips past the marker: for "aoknokb", oknok matches at i=1, i becomes 5, the
					// loop's i++ moves to 6 and 'b' is copied, giving a, newline, b.
					i += CODES[k].length() - 1;
					continue next;
				}
			}
			r.append(v.charAt(i));
		}
		return r.toString();
	}
}
