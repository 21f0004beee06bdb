/*
 * Tests the screen that turns arrived parcels into an order. Two parcels are added and one
 * arrives; the screen must tick only the arrived one and refuse a commit that lacks an address, a
 * parcel or a company, each with its own toast. After the packing type, destination and company
 * are picked from dialogs, a commit creates the order on the server and starts JiyunWebPayActivity
 * for a result. Handing back RESULT_OK then closes this screen with RESULT_OK.
 */
package com.fenrotro.activity.bill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.Bill;
import com.fenrotro.dao.BillsListDao;
import com.fenrotro.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class JiyunBagsSelActivityTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks what the screen's tap opens and the toast it shows. */
	private static String toastOf(Activity a, int id) {
		// Resetting first means an older toast cannot be taken for the one this click shows.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static JiyunBagsSelActivity open(Intent intent) {
		JiyunBagsSelActivity sel = Robolectric.buildActivity(JiyunBagsSelActivity.class, intent).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) sel.findViewById(R.id.lv_pull2refresh);
		// Both of the test's parcels must be listed before the screen is returned, because row
		// taps go by position.
		waitUntil(() -> OrderFixture.rows(lv).size() == 2);
		return sel;
	}

	@Test
	public void ordersTickedArrivedParcelsWithChosenCompanyAndRefusesWhatIsMissing() {
		HomeActivity home = signIn();
		String arrived = OrderFixture.cc("SF");
		OrderFixture.addParcel(home, arrived, "顺丰");
		OrderFixture.addParcel(home, OrderFixture.cc("SF"), "顺丰");
		StubServer.arriveParcel(arrived, 2.5);
		home.findViewById(R.id.shap_bill).performClick();
		// The intent is peeked rather than consumed, so start can still pick it up, and it is kept
		// to build a second copy of the screen later.
		Intent intent = shadowOf(home).peekNextStartedActivity();
		JiyunBagsSelActivity first = start(home, JiyunBagsSelActivity.class);
		PullToRefreshListView lv0 = (PullToRefreshListView) first.findViewById(R.id.lv_pull2refresh);
		waitUntil(() -> OrderFixture.rows(lv0).size() == 2);

		// the arrived parcel is ticked, the other can't be; no address yet
		assertEquals("已选1/2件包裹, 总重量:2.5KG", text(first, R.id.txthint));
		ShadowToast.reset();
		// Row 1 is the parcel that has not arrived, so tapping it only shows a refusal toast.
		OrderFixture.clickRow(lv0, 1);
		assertEquals("包裹未到件，不能选择", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择", text(first, R.id.txt_sel_addr));
		assertEquals("请选择收货地址", toastOf(first, R.id.btn_commit));

		OrderFixture.addAddress(home, "李四");
		// The address is read when the screen loads, so once one is added a new screen is built
		// from the kept intent instead of reusing the first.
		JiyunBagsSelActivity sel = open(intent);
		PullToRefreshListView lv = (PullToRefreshListView) sel.findViewById(R.id.lv_pull2refresh);
		assertEquals("李四  13800000000\n香港九龙弥敦道1号", text(sel, R.id.txt_sel_addr));
		assertEquals("原箱直发", text(sel, R.id.txt_sel_type));
		assertEquals("合箱打包可节省运费;易碎物品请选择加固打包。", text(sel, R.id.txt_type_hint));
		// The first tap unticks the arrived parcel, giving 0 of 2 and 0.0 kg so the commit
		// refuses; the second tap ticks it again, so the next missing item is the company.
		OrderFixture.clickRow(lv, 0);
		assertEquals("已选0/2件包裹, 总重量:0.0KG", text(sel, R.id.txthint));
		assertEquals("请选择已到件的包裹", toastOf(sel, R.id.btn_commit));
		OrderFixture.clickRow(lv, 0);
		assertEquals("请选择物流公司", toastOf(sel, R.id.btn_commit));

		// packing type, then destination; the companies' fees for 2.5 kg to 香港 follow
		sel.findViewById(R.id.txt_sel_type).performClick();
		// Item 1 of the packing-type dialog is chosen, and the label follows the choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("合箱打包", text(sel, R.id.txt_sel_type));
		sel.findViewById(R.id.txt_sel_dest).performClick();
		AlertDialog dest = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("香港", "澳门", "台湾", "马来西亚"), Arrays.asList(shadowOf(dest).getItems()));
		shadowOf(dest).clickOnItem(0);
		// the companies' list follows once the fee query (under its progress dialog) answers
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dest
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog cos = ShadowAlertDialog.getLatestAlertDialog();
		// Each company row shows its fee with one decimal; item 2 is picked, and its label is
		// copied to the company field.
		assertArrayEquals(new CharSequence[] { "顺丰速运 34.0元", "邮政EMS 27.0元", "集运专线 22.0元" }, shadowOf(cos).getItems());
		shadowOf(cos).clickOnItem(2);
		assertEquals("集运专线 22.0元", text(sel, R.id.txt_sel_co));

		sel.findViewById(R.id.btn_commit).performClick();
		waitForStart(sel, JiyunWebPayActivity.class);
		// Consuming the started intent here lets it serve as the request intent when the pay
		// result is handed back below.
		Intent pay = shadowOf(sel).getNextStartedActivityForResult().intent;
		assertEquals(JiyunWebPayActivity.class.getName(), pay.getComponent().getClassName());
		Bundle b = pay.getExtras();
		// The fee is passed as a string with one decimal, matching the chosen company row.
		assertEquals("22.0", b.getString("g_fee"));
		assertEquals("pt_do", b.getString("g_paytype"));
		List<Bill> orders = (List<Bill>) new BillsListDao(sel).trackbags(OrderFixture.udata("")).getData();
		// Exactly one order read back through BillsListDao, with the id that was handed to the pay
		// screen, shows that the commit created one order and no more.
		assertEquals(1, orders.size());
		assertEquals(orders.get(0).getId(), b.getString("g_orderid"));
		assertEquals("集运专线", orders.get(0).getCo_name());
		assertEquals("李四", orders.get(0).getAccept_man());
		assertEquals("待付款", orders.get(0).getBill_status());

		// paid: the screen closes with RESULT_OK
		shadowOf(sel).receiveResult(pay, Activity.RESULT_OK, new Intent());
		// receiveResult runs the screen's result handling right away, so finishing can be asserted
		// without waiting.
		assertTrue(sel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
	}
}
