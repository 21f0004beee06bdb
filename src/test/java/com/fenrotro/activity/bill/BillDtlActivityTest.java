/*
 * Places one order through OrderFixture and opens it from the order list's unpaid tab. The test
 * then checks that BillDtlActivity shows the order's head fields and lists its single parcel.
 */
package com.fenrotro.activity.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.OrderListActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BillDtlActivityTest extends AppTestBase {

	@Test
	public void orderRowShowsTheOrderAndListsItsParcels() {
		HomeActivity home = signIn();
		String no = OrderFixture.cc("SF");
		String oid = OrderFixture.placeOrder(home, no, 2.5, "集运专线");
		OrderListActivity ol = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		OrderFixture.clickRow(OrderFixture.tabList(ol, "订单支付", 1), 0);
		BillDtlActivity d = start(ol, BillDtlActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) d.findViewById(R.id.lv_pull2refresh);
		// The parcel list fills asynchronously; reading the screen text before this wait would
		// miss the parcel row.
		waitUntil(() -> OrderFixture.rows(lv).size() == 1);

		String shown = texts(d.getWindow().getDecorView());
		// Only the text before the order-time label is compared, so the time, which changes on
		// every run, stays out of the expected string.
		String head = shown.substring(0, shown.indexOf("下单时间"));
		// The waybill number is expected to be HK followed by 80000000 plus the numeric order id;
		// for example, order id 5 gives HK80000005.
		assertEquals("返回\n订单详情\n订单号: " + oid + "\n物流公司: 集运专线 单号: HK" + (80000000 + Integer.parseInt(oid))
				+ "\n状态: 待付款\n件数: 1 重量: 2.5KG 计费重量: 3KG\n运费: 22\n收件人: 张三 13800000000\n香港九龙弥敦道1号\n", head);
		assertEquals(Arrays.asList(no + "  顺丰|已下单 2.5KG"), OrderFixture.rows(lv));
		assertTrue(shown, shown.contains("共1件包裹"));
	}
}
