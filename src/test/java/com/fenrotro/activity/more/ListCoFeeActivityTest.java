/*
 * Tests the fee calculator opened from the drawer. For a chosen destination and weight it lists
 * each company's fee and the charged weight; an empty or zero weight is refused with a toast and
 * no fee rows appear. open waits for the destination spinner to fill before returning, and rows
 * builds the list's row views before reading their text.
 */
package com.fenrotro.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListCoFeeActivityTest extends AppTestBase {

	/** The drawer's 运费测算 row, as a person opens it after signing in. */
	private ListCoFeeActivity open() {
		HomeActivity home = signIn();
		home.showLeftMenu();
		home.findViewById(R.id.layout_feecalc).performClick();
		ListCoFeeActivity a = start(home, ListCoFeeActivity.class);
		Spinner dest = a.findViewById(R.id.sp_dest);
		// The destinations arrive after the screen starts, so selecting one only works once the
		// spinner has items.
		waitUntil(() -> dest.getAdapter().getCount() > 0);
		return a;
	}

	private static String rows(ListCoFeeActivity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// populateItems makes the list lay out its rows so texts can read them.
		shadowOf(lv).populateItems();
		return texts(lv);
	}

	@Test
	public void listsEachCompanysFeeForTheWeightAndDestination() {
		ListCoFeeActivity a = open();
		Spinner dest = a.findViewById(R.id.sp_dest);
		// Four destinations are loaded, and index 2 is the one the expected fees below belong to.
		assertEquals(4, dest.getAdapter().getCount());
		assertEquals("台湾", dest.getAdapter().getItem(2));
		dest.setSelection(2);
		((EditText) a.findViewById(R.id.edt_weight)).setText("2.5");
		a.findViewById(R.id.btnCalc).performClick();
		// Fee rows end in 元, so their appearance shows the calculation has answered.
		waitUntil(() -> rows(a).contains("元"));
		String shown = rows(a);
		// first kg at the first-weight rate, each further started kg at the next-weight rate
		assertTrue(shown, shown.contains("顺丰速运  60.0元"));
		assertTrue(shown, shown.contains("邮政EMS  47.0元"));
		// 2.5 is charged as 3 KG because a started kilogram counts as a whole one.
		assertTrue(shown, shown.contains("重量：3KG"));
		// the HK/Macau line does not serve Taiwan
		assertFalse(shown, shown.contains("集运专线"));
	}

	@Test
	public void emptyOrZeroWeightIsRefused() {
		ListCoFeeActivity a = open();
		// With nothing typed, the empty field gets the same refusal as zero.
		a.findViewById(R.id.btnCalc).performClick();
		assertEquals("请输入大于0的重量", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.edt_weight)).setText("0");
		a.findViewById(R.id.btnCalc).performClick();
		assertEquals("请输入大于0的重量", ShadowToast.getTextOfLatestToast());
		// idle lets pending work run, so any fee rows a refused input had caused would be shown by
		// now.
		idle();
		assertFalse(rows(a).contains("元"));
	}
}
