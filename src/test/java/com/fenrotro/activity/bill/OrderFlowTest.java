/*
 * Runs one order end to end, each screen started from the one before: BagsInputActivity adds a
 * parcel, StubServer marks it arrived, and JiyunBagsSelActivity picks a destination and a company
 * and commits. JiyunWebPayActivity then pays cash on delivery, and its result is handed back to
 * the order screen with receiveResult. The order list and BillTrackDtlActivity then show the
 * order. An address is added first because the order screen refuses a commit without one.
 */
package com.fenrotro.activity.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.OrderListActivity;
import com.fenrotro.activity.bag.BagsInputActivity;
import com.fenrotro.activity.express.BillTrackDtlActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The whole order: a parcel added, arrived, ordered, paid cash on delivery, shown as such and tracked. */
public class OrderFlowTest extends AppTestBase {

	private static void pick(int item) {
		// Clicks an item of the latest alert dialog, so it must follow the click that opened that
		// dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void parcelAddedArrivedOrderedPaidOnDeliveryShownAndTracked() {
		HomeActivity home = signIn();
		OrderFixture.addAddress(home, "王五");

		// added from the index shortcut
		home.findViewById(R.id.shap_bag).performClick();
		BagsInputActivity in = start(home, BagsInputActivity.class);
		ListView sites = (ListView) in.findViewById(R.id.lv_presite);
		// The site list fills from a load and its first item is tapped, so the wait needs at least
		// one row.
		waitUntil(() -> sites.getAdapter() != null && sites.getAdapter().getCount() > 0);
		String no = OrderFixture.cc("ZT");
		((EditText) in.findViewById(R.id.edt_cc)).setText(no);
		((EditText) in.findViewById(R.id.edt_coname)).setText("中通");
		// A null view is enough for performItemClick to reach the list's item listener for
		// position 0.
		sites.performItemClick(null, 0, 0);
		in.findViewById(R.id.btn_save).performClick();
		waitUntil(in::isFinishing);

		// arrived at the warehouse, then ordered: 1.4 kg to 香港 with 邮政EMS is 15 + 6 元
		StubServer.arriveParcel(no, 1.4);
		home.findViewById(R.id.shap_bill).performClick();
		JiyunBagsSelActivity sel = start(home, JiyunBagsSelActivity.class);
		PullToRefreshListView bags = (PullToRefreshListView) sel.findViewById(R.id.lv_pull2refresh);
		waitUntil(() -> OrderFixture.rows(bags).size() == 1);
		sel.findViewById(R.id.txt_sel_dest).performClick();
		AlertDialog dest = ShadowAlertDialog.getLatestAlertDialog();
		// Destination item 0 is picked, the first in the destination dialog.
		pick(0);
		// the companies' list follows once the fee query (under its progress dialog) answers
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dest
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Item 1 in the company list is the EMS row, which is the order of companies shown in
		// JiyunBagsSelActivityTest.
		pick(1);
		sel.findViewById(R.id.btn_commit).performClick();
		waitForStart(sel, JiyunWebPayActivity.class);
		// The intent is peeked and kept so the pay screen's result can be handed back to the order
		// screen.
		Intent payIntent = shadowOf(sel).peekNextStartedActivityForResult().intent;

		// paid cash on delivery on the pay screen it opens
		JiyunWebPayActivity pay = start(sel, JiyunWebPayActivity.class);
		// Opened from the order screen, the pay screen hides its back button; opened from the
		// order list, it shows it.
		assertEquals(View.GONE, pay.findViewById(R.id.topLeftBtn).getVisibility());
		PullToRefreshListView channels = (PullToRefreshListView) pay.findViewById(R.id.lv_pull2refresh);
		waitUntil(() -> OrderFixture.rows(channels).size() == 4);
		// The amount to pay equals the 15 + 6 fee given above.
		assertEquals("21", ((TextView) pay.findViewById(R.id.txt_pay_fee)).getText().toString());
		OrderFixture.clickRow(channels, 3);
		pay.findViewById(R.id.btnupload).performClick();
		waitUntil(pay::isFinishing);
		// The order screen receives the pay screen's code and data and must then finish with
		// RESULT_OK as well.
		shadowOf(sel).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertTrue(sel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());

		// shown in the orders without a pay button
		home.findViewById(R.id.shap_bills).performClick();
		OrderListActivity ol = start(home, OrderListActivity.class);
		String row = OrderFixture.rows(OrderFixture.tabList(ol, "订单支付", 1)).get(0);
		// The row pattern expects the company, a waybill starting EMS8, cash on delivery, 2KG for
		// the 1.4 kg parcel (rounded up, as 2.5 kg shows 3KG on the detail screen) and freight 21.
		assertTrue(row, row.matches("邮政EMS\\|EMS8\\d+\\|货到付款\\|2KG\\|运费:\\|21\\|20.*"));

		// and tracked
		ol.findViewById(R.id.layout_wlcx).performClick();
		// Idling lets the switch to the tracking tab settle before its list is read.
		idle();
		OrderFixture.clickRow(OrderFixture.tabList(ol, "物流跟踪", 1), 0);
		BillTrackDtlActivity track = start(ol, BillTrackDtlActivity.class);
		PullToRefreshListView events = (PullToRefreshListView) track.findViewById(R.id.lv_pull2refresh);
		waitUntil(() -> OrderFixture.rows(events).size() == 2);
		List<String> ev = OrderFixture.rows(events);
		// Events are listed newest first, so the cash-on-delivery event comes before the
		// order-submitted one.
		assertTrue(ev.toString(), ev.get(0).startsWith("已选择货到付款,等待发货|"));
		assertTrue(ev.toString(), ev.get(1).startsWith("订单已提交,等待打包|"));

		// each screen on the way shows the word of its back button
		for (Activity a : new Activity[] { in, sel, ol, track }) {
			assertEquals("返回", ((TextView) a.findViewById(R.id.topLeftBtn)).getText().toString());
		}
	}
}
