/*
 * Checks KDCommon's string defaulting, its numeric sort of a JSON array by one key, and RoundEx
 * rounding.
 */
package com.fenrotro.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

public class KDCommonTest {
	private final KDCommon kd = KDCommon.getInstance();

	@Test
	public void getStrTurnsEmptyValuesIntoTheDefault() {
		// null and the literal text "null" both become the default, and "" is the default when
		// none is given.
		assertEquals("", kd.getStr(null));
		assertEquals("", kd.getStr("null"));
		assertEquals("abc", kd.getStr("abc"));
		assertEquals("-", kd.getStr(null, "-"));
		assertEquals("-", kd.getStr("", "-"));
		assertEquals("-", kd.getStr("null", "-"));
		// "0" is a real value and is kept.
		assertEquals("0", kd.getStr("0", "-"));
	}

	@Test
	public void arraySortIntSortsByTheNumberBothWays() throws Exception {
		// seq mixes strings with a bare number. Sorting by number gives 2, 7, 10, 33, which is b,
		// d, a, c; sorting as text would put "10" before "2".
		JSONArray arr = new JSONArray("[{'seq':'10','n':'a'},{'seq':2,'n':'b'},{'seq':'33','n':'c'},{'seq':'7','n':'d'}]");
		assertEquals("[b, d, a, c]", names(kd.arraySortInt(arr, "seq", true)));
		assertEquals("[c, a, d, b]", names(kd.arraySortInt(arr, "seq", false)));
		// Sorting builds a list and the input array keeps all four entries.
		assertEquals(4, arr.length());
	}

	private static String names(List<JSONObject> l) throws Exception {
		List<String> n = new ArrayList<String>();
		for (JSONObject o : l) n.add(o.getString("n"));
		return n.toString();
	}

	@Test
	public void roundExRoundsHalfUpAtTheDecimalAsWritten() {
		assertEquals(2.35, KDCommon.RoundEx(2.345, 2), 0);  // 2.345 is 2.34499.. in binary
		// 1.005 is also stored just below itself in binary, and it still rounds up to 1.01.
		assertEquals(1.01, KDCommon.RoundEx(1.005, 2), 0);
		assertEquals(2.44, KDCommon.RoundEx(2.44449, 2), 0);
		// Halves round away from zero, so -2.5 becomes -3.
		assertEquals(-3.0, KDCommon.RoundEx(-2.5, 0), 0);
		assertEquals(12.0, KDCommon.RoundEx(12, 2), 0);
	}
}
