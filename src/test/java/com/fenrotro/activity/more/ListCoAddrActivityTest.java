/*
 * Opens the warehouse address list from the drawer. It checks the screen's title and that each
 * warehouse's name, contact, phone, address and postcode appear together, one per line.
 */
package com.fenrotro.activity.more;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;

public class ListCoAddrActivityTest extends AppTestBase {

	@Test
	public void listsTheWarehouseAddresses() {
		HomeActivity home = signIn();
		// showLeftMenu opens the drawer so its row can be clicked.
		home.showLeftMenu();
		home.findViewById(R.id.layout_coaddr).performClick();
		ListCoAddrActivity a = start(home, ListCoAddrActivity.class);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// The list loads asynchronously; more than two adapter items is taken as the load having
		// finished.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		// populateItems makes the ListView build every row view, so texts finds the rows' text in
		// the window.
		shadowOf(lv).populateItems();
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("集运仓收货地址"));
		assertTrue(shown, shown.contains("深圳集运仓\n联系人：陈先生\n电话：0755-88886666\n地址：广东省深圳市宝安区福永街道集运路8号\n邮编：518103"));
		assertTrue(shown, shown.contains("上海集运仓\n联系人：赵小姐"));
	}
}
