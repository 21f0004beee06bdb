/*
 * Reads request text by one recursive descent over a shared cursor and returns an empty map when
 * the top value is not an object. Unclosed objects, arrays or quotes end quietly at the end of the
 * text instead of failing.
 */
package com.fenrotro.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lenient reader of the app's request text: {'k':'v','n':12,'o':{...},'a':[...]}.
 * Keys and values may be single-quoted, double-quoted or bare. A quote closes a value only when
 * the next non-blank character is , : } ] or the end, so a quote inside user text (after
 * JsonRNT decoding) stays part of the value. A backslash escapes the next character.
 * Objects become Map, arrays List, everything else String.
 */
public class Udata {
	private final String s;
	private int i;

	private Udata(String s) {
		this.s = s;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parse(String text) {
		Udata p = new Udata(text == null ? "" : text.trim());
		Object v = p.value();
		return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
	}

	private void blank() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private Object value() {
		blank();
		if (i >= s.length()) return "";
		char c = s.charAt(i);
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			while (true) {
				blank();
				if (i >= s.length()) return m;
				if (s.charAt(i) == '}') { i++; return m; }
				if (s.charAt(i) == ',') { i++; continue; }
				String k = String.valueOf(value());
				blank();
				if (i < s.length() && s.charAt(i) == ':') i++;
				m.put(k, value());
			}
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<Object>();
			while (true) {
				blank();
				if (i >= s.length()) return l;
				if (s.charAt(i) == ']') { i++; return l; }
				if (s.charAt(i) == ',') { i++; continue; }
				l.add(value());
			}
		}
		if (c == '\'' || c == '"') {
			i++;
			StringBuilder b = new StringBuilder();
			while (i < s.length()) {
				char d = s.charAt(i++);
				if (d == '\\' && i < s.length()) {
					char e = s.charAt(i++);
					b.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e);
				} else if (d == c && closes()) {
					break;
				} else {
					b.append(d);
				}
			}
			return b.toString();
		}
		int start = i;
		while (i < s.length() && ",:}]".indexOf(s.charAt(i)) < 0) i++;
		return s.substring(start, i).trim();
	}

	// the quote just read ends the value when only blanks stand before , : } ] or the end
	private boolean closes() {
		int j = i;
		while (j < s.length() && Character.isWhitespace(s.charAt(j))) j++;
		return j >= s.length() || ",:}]".indexOf(s.charAt(j)) >= 0;
	}
}
