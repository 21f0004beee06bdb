/*
 * Checks the coupon picker opened from the pay screen. It must list the order's two coupons and
 * return the tapped coupon's fee and id as the result.
 */
package com.fenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.bill.JiyunWebPayActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.Coupon;
import com.fenrotro.dao.BillsListDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.util.List;

import org.junit.Test;

public class SelCouponActivityTest extends AppTestBase {

	@Test
	public void listsTheOrdersCouponsAndHandsThePickedOneBack() {
		HomeActivity home = signIn();
		// 10 kg to 香港 with 顺丰速运: 90元, so both new-user coupons apply
		String oid = OrderFixture.placeOrder(home, OrderFixture.cc("SF"), 10, "顺丰速运");
		// The user has exactly one order, so openPay waits for one row.
		JiyunWebPayActivity pay = OrderFixture.openPay(1);
		pay.findViewById(R.id.txt_pay_fee_coupon).performClick();
		SelCouponActivity sel = start(pay, SelCouponActivity.class);
		// The pay screen opened the picker for a result with request code 53.
		assertEquals(53, shadowOf(pay).getNextStartedActivityForResult().requestCode);
		assertEquals("返回", ((TextView) sel.findViewById(R.id.topLeftBtn)).getText().toString());

		PullToRefreshListView lv = (PullToRefreshListView) sel.findViewById(R.id.lv_pull2refresh);
		List<String> rows = OrderFixture.rows(lv);
		assertEquals(rows.toString(), 2, rows.size());
		assertTrue(rows.get(0), rows.get(0).matches("20元\\|CP\\d+ 满0可用 有效期至20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The rows come in the order 20 then 10, so data row 1 is the 10-yuan coupon.
		assertTrue(rows.get(1), rows.get(1).matches("10元\\|CP\\d+ 满50可用 有效期至20.*"));

		OrderFixture.clickRow(lv, 1);
		assertTrue(sel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		Bundle back = shadowOf(sel).getResultIntent().getExtras();
		// Reads the same order's coupons again. Item 1 is taken to be the same coupon that list
		// row 1 showed.
		Coupon ten = ((List<Coupon>) new BillsListDao(sel)
				.trackwebpay(OrderFixture.udata("'order_id':'" + oid + "'")).getData()).get(1);
		assertEquals("10", back.getString("g_couponfee"));
		assertEquals(ten.getId(), back.getString("g_couponid"));
	}
}
