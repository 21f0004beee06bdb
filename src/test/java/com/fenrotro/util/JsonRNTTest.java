/*
 * Checks that rntEncode removes quotes, CR, LF and tab from any text and that rntDecode restores
 * it exactly, including when the text is encoded twice.
 */
package com.fenrotro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class JsonRNTTest {
	private final JsonRNT rnt = JsonRNT.getInstance();

	@Test
	public void encodesQuotesAndLineBreaksAndDecodesThemBack() {
		// The cases mix CRLF, lone CR, lone LF, tabs, doubled quotes and CJK text.
		for (String s : new String[] { "It's\r\nline2\nline3\rend\tok'", "\n\r\r\n''\t", "a\r\r\nb", "plain 文字", "'token_new':'tok\tsq'" }) {
			String e = rnt.rntEncode(s);
			assertFalse(e, e.contains("'") || e.contains("\r") || e.contains("\n") || e.contains("\t"));
			assertEquals(s, rnt.rntDecode(e));
		}
		// Pins the exact encoded form, so a change to the markers fails here and not only in the
		// round trip.
		assertEquals("Joeoksqoks okrnokok", rnt.rntEncode("Joe's \r\nok"));
	}

	@Test
	public void encodingTwiceChangesNothingSoOneDecodeRestores() {
		String s = "O'Neil\r\nRoom 3\nA\tB\r";
		String once = rnt.rntEncode(s);
		// Encoding text that is already encoded leaves it the same, so one decode is enough after
		// any number of encodes.
		assertEquals(once, rnt.rntEncode(once));
		assertEquals(s, rnt.rntDecode(rnt.rntEncode(once)));
	}
}
