/*
 * Checks that a newly registered account's coupon list shows exactly two coupons, each with its
 * amount, code, type, minimum spend and expiry date counted from today.
 */
package com.fenrotro.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.HeaderViewListAdapter;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class ListCouponActivityTest extends AppTestBase {

	/**
	 * Today plus the given days, as yyyy-MM-dd in the default time zone. Adding to DAY_OF_MONTH
	 * rolls over into the following months, so 30 days after late January falls in March.
	 */
	private static String inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void listsTheNewAccountsTwoCoupons() {
		HomeActivity home = signIn();
		home.showLeftMenu();
		home.findViewById(R.id.layout_my).performClick();
		MyActivity my = start(home, MyActivity.class);
		my.findViewById(R.id.layout_coupon).performClick();
		ListCouponActivity a = start(my, ListCouponActivity.class);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// The list's adapter wraps the data rows together with the pull-to-refresh rows, so a
		// count above 2 shows that data has arrived. The line after checks that the wrapped
		// adapter holds exactly two coupons.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		assertEquals(2, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
		shadowOf(lv).populateItems();
		String shown = texts(lv);
		// (?s) lets .* cross line breaks. Only the expiry date is pinned; its time is matched as
		// any hh:mm, and the coupon code as CP followed by digits.
		assertTrue(shown, shown.matches("(?s).*20元  CP\\d+\n类型：新人券\n最低消费：0元\n有效期至：" + inDays(30) + " \\d\\d:\\d\\d\n.*"));
		assertTrue(shown, shown.matches("(?s).*10元  CP\\d+\n类型：满减券\n最低消费：50元\n有效期至：" + inDays(60) + " \\d\\d:\\d\\d\n.*"));
	}
}
