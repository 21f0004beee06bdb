/*
 * Covers OrderListActivity's two tabs. 订单支付 shows OrderFragment and 物流跟踪 shows WlcxFragment;
 * switching detaches the other tab and moves the highlight colour. A second test checks that an
 * orders reply arriving after the screen is destroyed is dropped.
 */
package com.fenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.fragment.OrderFragment;
import com.fenrotro.fragment.WlcxFragment;
import com.fenrotro.stub.StubServer;
import com.teldavio.jyjyhk.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrderListActivityTest extends AppTestBase {

	/**
	 * Tabs are found by their title used as the fragment tag.
	 */
	static Fragment tab(OrderListActivity a, String tag) {
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static int color(OrderListActivity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void indexShortcutListsOrdersToPayAndSwitchesToTracking() {
		HomeActivity home = signIn();
		// The rows asserted below show 3KG and a freight of 22 for this 2.5 kg order.
		OrderFixture.placeOrder(home, OrderFixture.cc("SF"), 2.5, "集运专线");
		home.findViewById(R.id.shap_bills).performClick();
		OrderListActivity ol = start(home, OrderListActivity.class);

		List<String> orders = OrderFixture.rows(OrderFixture.tabList(ol, "订单支付", 1));
		assertTrue(orders.get(0), orders.get(0).startsWith("集运专线|HK80000"));
		assertTrue(orders.get(0), orders.get(0).contains("|待付款|3KG|运费:|22|支付|"));
		assertTrue(tab(ol, "订单支付") instanceof OrderFragment);
		// curFragmentTag is static, so it reflects the tab chosen most recently in any instance.
		assertEquals("订单支付", OrderListActivity.curFragmentTag);
		// The active tab's label is #fdcd00 and an inactive one is #666666.
		assertEquals(Color.parseColor("#fdcd00"), color(ol, R.id.tv_paystatus));
		String shown = texts(ol.findViewById(R.id.frm_orders));
		assertTrue(shown, shown.contains("共1件包裹"));

		ol.findViewById(R.id.layout_wlcx).performClick();
		// Idling lets the fragment switch and the tracking request's reply run.
		idle();
		List<String> ships = OrderFixture.rows(OrderFixture.tabList(ol, "物流跟踪", 1));
		assertTrue(ships.get(0), ships.get(0).matches("HK80000\\d+\\|集运专线\\|订单已提交,等待打包\\|.*"));
		assertTrue(tab(ol, "物流跟踪") instanceof WlcxFragment);
		assertEquals("物流跟踪", OrderListActivity.curFragmentTag);
		// The left tab is detached, not removed, so it can still be found by its tag.
		assertTrue(tab(ol, "订单支付").isDetached());
		assertEquals(Color.parseColor("#fdcd00"), color(ol, R.id.tv_wlcx));
		assertEquals(Color.parseColor("#666666"), color(ol, R.id.tv_paystatus));

		ol.findViewById(R.id.layout_paystatus).performClick();
		idle();
		assertEquals("订单支付", OrderListActivity.curFragmentTag);
		assertTrue(tab(ol, "物流跟踪").isDetached());
		// Returning to the tab still shows the one order.
		assertEquals(1, OrderFixture.rows(OrderFixture.tabList(ol, "订单支付", 1)).size());
	}

	@Test
	public void ordersThatArriveAfterTheScreenIsLeftAreDropped() {
		HomeActivity home = signIn();
		home.findViewById(R.id.shap_bills).performClick();
		waitForStart(home, OrderListActivity.class);
		// Destroying the screen inside the block means the stub can only answer after the activity
		// is gone.
		synchronized (StubServer.class) { // the orders' reply waits until the screen is gone
			Robolectric.buildActivity(OrderListActivity.class, shadowOf(home).getNextStartedActivity()).setup()
					.pause().stop().destroy();
		}
		// The test passes once the latest dialog is no longer showing after the late reply is
		// handled.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
