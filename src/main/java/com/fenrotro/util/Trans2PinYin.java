/*
 * Maps the first character of a string to the uppercase first letter of its pinyin, using pinyin4j
 * with tones removed. A character with no reading comes back unchanged.
 */
package com.fenrotro.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class Trans2PinYin {

	// 首字的拼音首字母（大写），非汉字原样返回
	public static String trans2PinYinOne(String s) {
		// Only the first character is read; an empty string throws
		// StringIndexOutOfBoundsException.
		char c = s.charAt(0);
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (py != null && py.length > 0) {
				// When a character has several readings the first one wins. For example, 张 gives
				// ZHANG, so the result is Z.
				return py[0].substring(0, 1);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// Reached when there is no reading or the format is refused. For example, "abc" returns
		// "a" as it is, not uppercased.
		return String.valueOf(c);
	}
}
