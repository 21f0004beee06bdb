/*
 * Converts Traditional Chinese text to Simplified with one ICU Transliterator, built once when the
 * class loads and shared by all calls.
 */
package com.fenrotro.util;

import com.ibm.icu.text.Transliterator;

/**
 * 繁体转简体
 */
public class Fan_jian {
	private static Transliterator converter = Transliterator.getInstance("Traditional-Simplified");

	public static String fantojian(String s) {
		return converter.transliterate(s);
	}
}
