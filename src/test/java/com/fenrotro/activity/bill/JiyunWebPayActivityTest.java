/*
 * Covers JiyunWebPayActivity for an order placed through OrderFixture. The amount starts at the
 * freight; a chosen coupon and the score deduction lower it, and every channel row repeats the
 * amount to pay. The tests go through Alipay via PayTask, WeChat via WechatApp and the app's
 * WXPayEntryActivity, cash on delivery, and a commit with nothing left to pay. PayTask and
 * WechatApp keep a static paid flag, so unpaid clears both after each test to stop one test's
 * setting from reaching the next.
 */
package com.fenrotro.activity.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.OrderListActivity;
import com.fenrotro.activity.SelCouponActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.Bill;
import com.fenrotro.dao.BillsListDao;
import com.fenrotro.stub.StubServer;
import com.fenrotro.stub.WechatApp;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;
import com.teldavio.wxapi.WXPayEntryActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JiyunWebPayActivityTest extends AppTestBase {

	@After
	public void unpaid() {
		PayTask.setPaid(false);
		WechatApp.setPaid(false);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static PullToRefreshListView channels(Activity pay) {
		return (PullToRefreshListView) pay.findViewById(R.id.lv_pull2refresh);
	}

	private static Bill order(Activity a) {
		// Reads the orders back through BillsListDao and takes the first, which in these tests is
		// the order placed first.
		return ((List<Bill>) new BillsListDao(a).trackbags(OrderFixture.udata("")).getData()).get(0);
	}

	/** The pay status that the order list's first row shows. */
	private static String listed(int orders) {
		OrderListActivity ol = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// A row's texts are joined with '|', so index 2 is the row's third text, the pay status;
		// orders is passed on to OrderFixture.tabList as the expected row count.
		return OrderFixture.rows(OrderFixture.tabList(ol, "订单支付", orders)).get(0).split("\\|")[2];
	}

	/** Pays a new order with 微信支付: WeChat (the stand-in) answers the app's WXPayEntryActivity. */
	private JiyunWebPayActivity payWithWechat() throws Exception {
		OrderFixture.placeOrder(signIn(), OrderFixture.cc("SF"), 2.5, "集运专线");
		JiyunWebPayActivity pay = OrderFixture.openPay(1);
		WechatApp.install();
		// WechatApp.install runs before the WeChat channel, row 1, is tapped and submitted.
		OrderFixture.clickRow(channels(pay), 1);
		submit(pay);
		// The wait ends once the pay screen has started an activity in WechatApp.PACKAGE; peeking
		// leaves that start queued.
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null
				&& WechatApp.PACKAGE.equals(shadowOf(pay).peekNextStartedActivity().getComponent().getPackageName()));
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
				WechatApp.pay(WXPayEntryActivity.class.getName())).setup().get();
		assertTrue(entry.isFinishing());
		return pay;
	}

	@Test
	public void wechatPayCancelledLeavesTheOrderUnpaid() throws Exception {
		JiyunWebPayActivity pay = payWithWechat();
		// With the paid flag left false, the pay screen stays open and the order list still shows
		// the order as unpaid.
		assertFalse(pay.isFinishing());
		assertEquals("待付款", listed(1));
	}

	@Test
	public void wechatPayPaidIsCommittedAndListedPaid() throws Exception {
		// The flag is set before the flow, so the pay reply reports success and the screen
		// finishes with RESULT_OK.
		WechatApp.setPaid(true);
		JiyunWebPayActivity pay = payWithWechat();
		waitUntil(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals("已付款", listed(1));
	}

	private static void submit(JiyunWebPayActivity pay) {
		// Resetting here means any toast read after the click belongs to this submit.
		ShadowToast.reset();
		pay.findViewById(R.id.btnupload).performClick();
	}

	@Test
	public void couponAndScoreLowerTheAmountAndZeroCommits() {
		HomeActivity home = signIn();
		OrderFixture.placeOrder(home, OrderFixture.cc("SF"), 2.5, "集运专线");
		JiyunWebPayActivity pay = OrderFixture.openPay(1);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.topLeftBtn).getVisibility());
		assertEquals("应付金额(元)", text(pay, R.id.txt_pay_fee_total_hint));
		// On load the total and the amount to pay are both 22 and no coupon applies; the available
		// score of 200 shows as a 2 yuan deduction, which is not yet taken off.
		assertEquals("22", text(pay, R.id.txt_pay_fee_total));
		assertEquals("0", text(pay, R.id.txt_pay_fee_coupon));
		assertEquals("可用积分：200", text(pay, R.id.txt_fee_score_hint));
		assertEquals("2", text(pay, R.id.txt_pay_fee_score));
		assertEquals("22", text(pay, R.id.txt_pay_fee));
		assertEquals(Arrays.asList("支付宝|【22 元】", "微信支付|【22 元】", "门店付款|【22 元】", "货到付款|【22 元】"),
				OrderFixture.rows(channels(pay)));
		for (int i = 0; i < 4; i++) {
			// Every channel row must carry an icon.
			assertNotNull(((ImageView) OrderFixture.row(channels(pay), i).findViewById(R.id.img_nav)).getDrawable());
		}

		// the 20元 coupon (the 10元 one needs 50元) through SelCouponActivity
		pay.findViewById(R.id.txt_pay_fee_coupon).performClick();
		SelCouponActivity sel = start(pay, SelCouponActivity.class);
		PullToRefreshListView coupons = (PullToRefreshListView) sel.findViewById(R.id.lv_pull2refresh);
		assertEquals(1, OrderFixture.rows(coupons).size());
		// Tapping the only coupon sets SelCouponActivity's result, which the test hands to the pay
		// screen using the intent the pay screen started for a result.
		OrderFixture.clickRow(coupons, 0);
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(sel).getResultIntent());
		assertEquals("20", text(pay, R.id.txt_pay_fee_coupon));
		// With the coupon applied, 22 − 20 leaves 2.0; the amount now has one decimal and the
		// channel rows drop the brackets.
		assertEquals("2.0", text(pay, R.id.txt_pay_fee));
		assertEquals("支付宝|2.0元", OrderFixture.rows(channels(pay)).get(0));

		// the score switch takes its 2元 off, and back
		pay.findViewById(R.id.layout_item_score_right).performClick();
		// The score deduction of 2 takes 2.0 down to 0.0, and a second click restores 2.0.
		assertEquals("0.0", text(pay, R.id.txt_pay_fee));
		assertEquals("使用积分抵扣", text(pay, R.id.txt_pay_fee_score_usedhint));
		pay.findViewById(R.id.layout_item_score_right).performClick();
		assertEquals("2.0", text(pay, R.id.txt_pay_fee));
		assertEquals("不使用积分", text(pay, R.id.txt_pay_fee_score_usedhint));
		// A third click turns the deduction back on, so the commit below has 0.0 to pay.
		pay.findViewById(R.id.layout_item_score_right).performClick();

		// nothing left to pay: committed without a channel
		submit(pay);
		waitUntil(pay::isFinishing);
		// With nothing to pay, the commit needs no channel: it toasts success, finishes with
		// RESULT_OK and marks the order paid.
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertEquals("已付款", order(pay).getBill_status());

		// the next order finds coupon and score used up
		OrderFixture.placeOrder(home, OrderFixture.cc("SF"), 2.5, "集运专线");
		JiyunWebPayActivity next = OrderFixture.openPay(2);
		// The first order used up the score, so none is available, and the coupon tap finds no
		// coupon and answers with a toast.
		assertEquals("可用积分：0", text(next, R.id.txt_fee_score_hint));
		ShadowToast.reset();
		next.findViewById(R.id.txt_pay_fee_coupon).performClick();
		assertEquals("您暂无可用的优惠券，邀请好友注册可获得10元优惠券", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponTapAfterTheLoadWasCancelledFindsNoCoupons() {
		OrderFixture.placeOrder(signIn(), OrderFixture.cc("SF"), 2.5, "集运专线");
		OrderListActivity ol = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// The first unpaid row's right-hand button opens the pay screen.
		OrderFixture.row(OrderFixture.tabList(ol, "订单支付", 1), 0).findViewById(R.id.tv_right).performClick();
		synchronized (StubServer.class) { // the pay screen's load waits
			JiyunWebPayActivity pay = start(ol, JiyunWebPayActivity.class);
			// Cancelling the load's progress dialog while the reply is held back leaves the screen
			// with no coupons loaded, and the coupon tap must still answer with the no-coupon
			// toast.
			ShadowDialog.getLatestDialog().cancel();
			ShadowToast.reset();
			pay.findViewById(R.id.txt_pay_fee_coupon).performClick();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您暂无可用的优惠券"));
		}
	}

	@Test
	public void noChannelIsAskedForAndCashOnDeliveryCommits() {
		HomeActivity home = signIn();
		OrderFixture.placeOrder(home, OrderFixture.cc("SF"), 2.5, "集运专线");
		JiyunWebPayActivity pay = OrderFixture.openPay(1);
		submit(pay);
		// Without a chosen channel the submit refuses with a toast and the screen stays open.
		assertEquals("请选择一个支付方式", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());

		OrderFixture.clickRow(channels(pay), 3);
		// After row 3, cash on delivery, is selected, it keeps showing the bracketed amount.
		assertEquals("货到付款|【22 元】", OrderFixture.rows(channels(pay)).get(3));
		submit(pay);
		waitUntil(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		Bill o = order(pay);
		// Cash on delivery commits at once: the order takes that status and b_pay_cust is set to
		// "1".
		assertEquals("货到付款", o.getBill_status());
		assertEquals("1", o.getB_pay_cust());
	}

	@Test
	public void alipayUnpaidShowsTheFailureAndPaidReportsAndCloses() {
		HomeActivity home = signIn();
		OrderFixture.placeOrder(home, OrderFixture.cc("SF"), 2.5, "集运专线");
		JiyunWebPayActivity pay = OrderFixture.openPay(1);
		OrderFixture.clickRow(channels(pay), 0);
		// With Alipay chosen the button reads 提交; the shop channel changes it to 下一步.
		assertEquals("提交", text(pay, R.id.btnupload));

		// The latest alert is kept so the wait can tell the new one apart; ProgressDialog is an
		// AlertDialog subclass, so the progress dialog shown while the request runs must be
		// skipped.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		submit(pay);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		String alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(alert, alert.startsWith("支付失败："));
		assertFalse(pay.isFinishing());
		// A failed payment keeps the screen open and leaves the order unpaid.
		assertEquals("待付款", order(pay).getBill_status());

		// With the paid flag set, the same screen submits again; success sets b_pay to "1" and a
		// remark that starts with the payment number label.
		PayTask.setPaid(true);
		submit(pay);
		waitUntil(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		Bill o = order(pay);
		assertEquals("已付款", o.getBill_status());
		assertEquals("1", o.getB_pay());
		assertTrue(o.getBill_rem(), o.getBill_rem().startsWith("支付单号:"));
	}
}
