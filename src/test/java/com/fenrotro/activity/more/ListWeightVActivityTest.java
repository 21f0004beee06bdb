/*
 * Tests the volume-weight calculator opened from the drawer. Three sides give a result rounded to
 * two decimals, and a missing side is refused with a toast while the earlier result stays shown.
 */
package com.fenrotro.activity.more;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListWeightVActivityTest extends AppTestBase {

	/**
	 * Types length, width and height in that order and presses calculate; an empty string leaves
	 * that side blank.
	 */
	private static void enter(ListWeightVActivity a, String l, String w, String h) {
		((EditText) a.findViewById(R.id.edt_length)).setText(l);
		((EditText) a.findViewById(R.id.edt_width)).setText(w);
		((EditText) a.findViewById(R.id.edt_height)).setText(h);
		a.findViewById(R.id.btnCalc).performClick();
	}

	@Test
	public void showsVolumeWeightRoundedAndRefusesAnEmptySide() {
		HomeActivity home = signIn();
		home.showLeftMenu();
		home.findViewById(R.id.layout_weightV).performClick();
		ListWeightVActivity a = start(home, ListWeightVActivity.class);
		TextView result = a.findViewById(R.id.tv_result);

		// 33.3 x 21 x 17.5 / 5000 = 2.44755 -> 2.45
		enter(a, "33.3", "21", "17.5");
		assertEquals("体积重量：2.45KG", result.getText().toString());

		enter(a, "60", "40", "");
		// The height is blank, so the calculation is refused with a toast instead of computing.
		assertEquals("请输入长、宽、高", ShadowToast.getTextOfLatestToast());
		// The earlier result is left as it was, so a refused input does not clear it.
		assertEquals("体积重量：2.45KG", result.getText().toString());
	}
}
