/*
 * Drives the shipment tracking detail screen in both its forms. The first test opens it from an
 * order's row in the order list's tracking tab. It checks the header and that events are listed
 * newest first, then presses back and checks that the result extras carry the newest event to the
 * list, which updates that row once the result is delivered. The second test builds the web form
 * straight from an intent holding an order id and a URL, and checks that exactly that URL is
 * loaded.
 */
package com.fenrotro.activity.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.OrderListActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BillTrackDtlActivityTest extends AppTestBase {

	/**
	 * Clicks the order list's tracking tab and returns its list; idle runs first so the tab's
	 * content exists before OrderFixture.tabList looks it up.
	 */
	private static PullToRefreshListView shipments(OrderListActivity ol) {
		ol.findViewById(R.id.layout_wlcx).performClick();
		idle();
		return OrderFixture.tabList(ol, "物流跟踪", 1);
	}

	@Test
	public void shipmentRowListsEventsNewestFirstAndHandsTheNewestBack() {
		HomeActivity home = signIn();
		String oid = OrderFixture.placeOrder(home, OrderFixture.cc("SF"), 2.5, "集运专线");
		OrderListActivity ol = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		PullToRefreshListView ships = shipments(ol);
		// The shipment is moved after the list has loaded, so that row still shows the older event
		// and a later change can only come from the returned result.
		StubServer.moveShipment(oid, "已到达香港转运中心");

		OrderFixture.clickRow(ships, 0);
		// peek leaves the intent in place for start to open, and the intent is kept so
		// receiveResult can pair the result with it.
		Intent opened = shadowOf(ol).peekNextStartedActivity();
		BillTrackDtlActivity t = start(ol, BillTrackDtlActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) t.findViewById(R.id.lv_pull2refresh);
		// Two events are expected: the submission event the order began with and the one just
		// added.
		waitUntil(() -> OrderFixture.rows(lv).size() == 2);
		// The waybill number is derived from the order id; for oid "12" it is "HK" + (80000000 +
		// 12) = "HK80000012".
		String cc = "HK" + (80000000 + Integer.parseInt(oid));
		assertEquals("物流公司: 集运专线", ((TextView) t.findViewById(R.id.txt_track_co)).getText().toString());
		assertEquals("运单号码: " + cc, ((TextView) t.findViewById(R.id.txt_track_cc)).getText().toString());
		List<String> events = OrderFixture.rows(lv);
		// Each row reads event|time and the time begins with 20, so the newest event must be the
		// first row.
		assertTrue(events.toString(), events.get(0).startsWith("已到达香港转运中心|20"));
		assertTrue(events.toString(), events.get(1).startsWith("订单已提交,等待打包|20"));

		t.findViewById(R.id.topLeftBtn).performClick();
		assertTrue(t.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		Bundle back = shadowOf(t).getResultIntent().getExtras();
		assertEquals(oid, back.getString("g_orderid"));
		assertEquals("集运专线", back.getString("g_coname"));
		assertEquals(cc, back.getString("g_cc"));
		assertEquals("已到达香港转运中心", back.getString("g_optcontent"));
		// The returned time must equal the newest row's time, which is the text after that row's
		// first '|'.
		assertEquals(events.get(0).substring(events.get(0).indexOf('|') + 1), back.getString("g_optat"));

		// WlcxFragment.reFreshItem puts the newest event on the row it opened
		assertTrue(OrderFixture.rows(ships).get(0).contains("|订单已提交,等待打包|"));
		shadowOf(ol).receiveResult(opened, Activity.RESULT_OK, shadowOf(t).getResultIntent());
		assertTrue(OrderFixture.rows(ships).toString(),
				OrderFixture.rows(ships).get(0).startsWith(cc + "|集运专线|已到达香港转运中心|" + back.getString("g_optat")));
	}

	@Test
	public void webVariantLoadsTheShipmentsTrackingPage() {
		signIn();
		// The timestamp in temp makes the URL differ per run, so a matching getLastLoadedUrl shows
		// that this screen loaded the URL it was given.
		String url = "https://express.example:8080/phoneTrackDtlWeb.action?uid=1&oid=9&temp=" + System.currentTimeMillis();
		Bundle b = new Bundle();
		b.putString("g_orderid", "9");
		b.putString("g_url", url);
		BillTrackDtlWebActivity w = Robolectric.buildActivity(BillTrackDtlWebActivity.class,
				new Intent().putExtras(b)).setup().get();
		assertEquals("物流跟踪", ((TextView) w.findViewById(R.id.topTitle)).getText().toString());
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web_desc)).getLastLoadedUrl());
		w.findViewById(R.id.topLeftBtn).performClick();
		assertTrue(w.isFinishing());
	}
}
