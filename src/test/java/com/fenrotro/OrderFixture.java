/*
 * Builds test data for the signed-in user by calling the app's DAOs directly against the stub
 * server, with every request body built from SysCache. placeOrder chains these steps: register a
 * parcel, let the stub mark it arrived, read the account's default address (adding one if
 * missing), then commit the order. The list helpers read pull-to-refresh rows through the adapter,
 * offsetting for header rows, so tests see what a person would.
 */
package com.fenrotro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenrotro.activity.OrderListActivity;
import com.fenrotro.activity.bill.JiyunWebPayActivity;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BagsListDao;
import com.fenrotro.dao.JiyunDoAccInfoDao;
import com.fenrotro.dao.JiyunOrderDao;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.bean.DoAccInfo;
import com.fenrotro.stub.StubServer;
import com.fenrotro.util.SysCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Set-up for the order screens' tests: the signed-in user's parcels, address and orders made
 * through the app's own DAOs (as BagsInputActivity, ListAddrActivity and JiyunBagsSelActivity
 * send them), and reading the data rows of a pull-to-refresh list.
 */
public final class OrderFixture {
	private OrderFixture() {
	}

	/**
	 * Counts calls within the run, so two numbers made in the same millisecond still differ.
	 */
	private static int made;

	/** A parcel number no other test uses (the stub's numbers are shared by all accounts). */
	public static String cc(String prefix) {
		// Keeps the last eight digits of the clock. For example, prefix SF with millis ending
		// 12345678 on the first call gives SF123456781.
		return prefix + (System.currentTimeMillis() % 100000000L) + (++made);
	}

	public static String udata(String more) {
		// SysCache must already be filled by a sign-in. udata("") gives only the base fields in
		// braces, and udata("'op':'add'") appends ,'op':'add' before the closing brace.
		return "{" + SysCache.getInstance().parame_base() + (more.isEmpty() ? "" : "," + more) + "}";
	}

	private static ResultDesc ok(ResultDesc r) {
		// A failed result fails the test, using the server's description as the message.
		assertTrue(r.getDesc(), r.isSuccess());
		return r;
	}

	public static void addParcel(Context c, String cc, String coname) {
		ok(new BagsListDao(c).savebag(udata("'op':'add','cc':'" + cc + "','traffic_co_name':'" + coname
				+ "','goods_type':'衣服','site_id':'1'")));
	}

	public static void addAddress(Context c, String linkman) {
		ok(new MgrUInfoDao(c).nCustAddr(udata("'linkman':'" + linkman + "','phone':'13800000000',"
				+ "'address':'香港九龙弥敦道1号','post_code':'999077','nation':'','city':''")));
	}

	/** Registers parcel cc, lets it arrive with kg, and orders it to 香港 with company co; returns the order id. */
	public static String placeOrder(Context c, String cc, double kg, String co) {
		addParcel(c, cc, "顺丰");
		// The stub marks the parcel arrived with this weight and returns its bag id.
		String bagId = StubServer.arriveParcel(cc, kg);
		assertNotNull(bagId);
		DoAccInfo acc = (DoAccInfo) ok(new JiyunDoAccInfoDao(c).trackaccs(udata(""))).getData();
		// An account without a default address gets one, and the second trackaccs is then relied
		// on to return it.
		if (acc.getDefaddr() == null) {
			addAddress(c, "张三");
			acc = (DoAccInfo) ok(new JiyunDoAccInfoDao(c).trackaccs(udata(""))).getData();
		}
		// kg is written through double-to-string conversion, so 2.5 gives '2.5' and 10 gives
		// '10.0'. The result's data is the new order id.
		return (String) ok(new JiyunOrderDao(c).commitorder(udata("'bag_ids':'" + bagId + "','addr_id':'"
				+ acc.getDefaddr().getId() + "','cc_type':'原箱直发','dt':'香港','co':'" + co + "','wt':'" + kg + "'")))
				.getData();
	}

	/** The list of OrderListActivity's tab (tag = its title), once it shows the given number of rows. */
	public static PullToRefreshListView tabList(OrderListActivity ol, String tag, int rows) {
		Fragment f = ol.getSupportFragmentManager().findFragmentByTag(tag);
		// Each tab fragment holds its own lv_pull2refresh.
		PullToRefreshListView lv = (PullToRefreshListView) f.getView().findViewById(R.id.lv_pull2refresh);
		// Waits for exactly this many rows and times out after waitUntil's deadline if the count
		// never matches.
		AppTestBase.waitUntil(() -> rows(lv).size() == rows);
		return lv;
	}

	/**
	 * Opens the pay screen of the user's newest order (of the given number) as a person does:
	 * OrderListActivity, the first row's pay button (OrderFragment), then waits for its pay channels.
	 */
	public static JiyunWebPayActivity openPay(int orders) {
		OrderListActivity ol = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// Clicks tv_right on data row 0 of the 订单支付 tab, which starts the pay screen.
		row(tabList(ol, "订单支付", orders), 0).findViewById(R.id.tv_right).performClick();
		JiyunWebPayActivity pay = AppTestBase.start(ol, JiyunWebPayActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) pay.findViewById(R.id.lv_pull2refresh);
		// The pay screen is treated as ready once its channel list has at least one row.
		AppTestBase.waitUntil(() -> rows(lv).size() > 0);
		return pay;
	}

	/** The row view of data row i (the list's header row not counted), made by its adapter. */
	public static View row(PullToRefreshListView lv, int i) {
		ListView l = lv.getRefreshableView();
		// A null convertView makes the adapter build a fresh row. With one header, data row 0 is
		// adapter position 1.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	/** The visible texts of each data row, one string a row. */
	public static List<String> rows(PullToRefreshListView lv) {
		ListView l = lv.getRefreshableView();
		ListAdapter a = l.getAdapter();
		List<String> r = new ArrayList<String>();
		// Before the list is set up there is no adapter, so the result is empty and waits keep
		// polling.
		if (a == null) return r;
		// The adapter's count includes headers and footers. For example, a count of 4 with one
		// header and one footer gives 2 data rows.
		for (int i = 0; i < a.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount(); i++) {
			// A row's texts "A\nB\n" become "A|B".
			r.add(AppTestBase.texts(row(lv, i)).trim().replace('\n', '|'));
		}
		return r;
	}

	/** Taps data row i as a person would (position i + 1 of the inner list). */
	public static void clickRow(PullToRefreshListView lv, int i) {
		ListView l = lv.getRefreshableView();
		int pos = i + l.getHeaderViewsCount();
		// Fires the list's item-click listener with the same position and id that a real tap on
		// that row would give.
		l.performItemClick(row(lv, i), pos, l.getAdapter().getItemId(pos));
	}
}
