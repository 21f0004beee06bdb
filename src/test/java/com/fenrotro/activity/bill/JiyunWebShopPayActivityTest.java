/*
 * Tests the shop channel of JiyunWebPayActivity. Choosing it turns the button into 下一步 and opens
 * JiyunWebShopPayActivity for a result. That screen shows the amount and a pay link, which opens
 * as a view intent, and refuses a commit with no reference. With a reference entered it marks the
 * order paid, puts the reference in the remark and finishes with RESULT_OK; handed back, that
 * result closes the pay screen too.
 */
package com.fenrotro.activity.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.Bill;
import com.fenrotro.dao.BillsListDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JiyunWebShopPayActivityTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shopChannelTakesThePaymentReferenceAndRefusesAnEmptyOne() {
		HomeActivity home = signIn();
		OrderFixture.placeOrder(home, OrderFixture.cc("SF"), 2.5, "集运专线");
		JiyunWebPayActivity pay = OrderFixture.openPay(1);
		OrderFixture.clickRow((PullToRefreshListView) pay.findViewById(R.id.lv_pull2refresh), 2);
		assertEquals("下一步", text(pay, R.id.btnupload));
		pay.findViewById(R.id.btnupload).performClick();
		// The intent is peeked so start can still find it, and it is kept as the request intent
		// for the final receiveResult.
		Intent opened = shadowOf(pay).peekNextStartedActivityForResult().intent;
		JiyunWebShopPayActivity shop = start(pay, JiyunWebShopPayActivity.class);

		assertEquals("网点支付", text(shop, R.id.topTitle));
		assertEquals("返回", text(shop, R.id.topLeftBtn));
		assertEquals("支付金额: 22", text(shop, R.id.txt_shop_fee));
		assertEquals("http://www.parcelhub.example/pay.html", text(shop, R.id.txt_shop_paylink));
		shop.findViewById(R.id.txt_shop_paylink).performClick();
		// Tapping the link must start an ACTION_VIEW intent carrying the link text as its data.
		Intent view = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.parcelhub.example/pay.html", view.getDataString());

		shop.findViewById(R.id.btn_commit).performClick();
		// An empty reference gives a toast and leaves the screen open.
		assertEquals("请输入支付流水号", ShadowToast.getTextOfLatestToast());
		assertFalse(shop.isFinishing());

		((EditText) shop.findViewById(R.id.edt_feeno)).setText("REF-778");
		shop.findViewById(R.id.btn_commit).performClick();
		waitUntil(shop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		Bill o = ((List<Bill>) new BillsListDao(shop).trackbags(OrderFixture.udata("")).getData()).get(0);
		assertEquals("已付款", o.getBill_status());
		// The remark is the payment label followed by the reference typed in.
		assertEquals("付款单号:REF-778", o.getBill_rem());

		// the pay screen closes with it
		shadowOf(pay).receiveResult(opened, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}
}
