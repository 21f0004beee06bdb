/*
 * Covers BagsInputActivity in both modes. The home shortcut opens it to add a parcel: an empty
 * number is refused, then a site is picked from the stub's list and saved. A row in the parcel
 * list opens it to edit a parcel, with its number locked. Results are checked by reading the
 * parcel back through BagsListDao.
 */
package com.fenrotro.activity.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.Bag;
import com.fenrotro.dao.BagsListDao;
import com.fenrotro.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BagsInputActivityTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Finds the parcel by its number among all of the user's parcels and fails the test if it is
	 * missing.
	 */
	private static Bag parcel(Activity a, String cc) {
		for (Bag b : (List<Bag>) new BagsListDao(a).trackbags(OrderFixture.udata("")).getData()) {
			if (cc.equals(b.getCc())) return b;
		}
		throw new AssertionError("no parcel " + cc);
	}

	@Test
	public void indexShortcutAddsParcelToPickedSiteAndRefusesEmptyNumber() {
		HomeActivity home = signIn();
		home.findViewById(R.id.shap_bag).performClick();
		BagsInputActivity in = start(home, BagsInputActivity.class);
		ListView sites = (ListView) in.findViewById(R.id.lv_presite);
		// The site list is filled by a reply.
		waitUntil(() -> sites.getAdapter() != null && sites.getAdapter().getCount() > 0);
		assertEquals("添加包裹", text(in, R.id.topTitle));
		// the stub's four sites under their one letter section
		assertEquals("所\n深圳集运仓\n", texts(sites.getAdapter().getView(0, null, sites)));
		assertEquals("广州集运仓\n", texts(sites.getAdapter().getView(1, null, sites)));
		assertEquals(4, sites.getAdapter().getCount());

		in.findViewById(R.id.btn_save).performClick();
		// Read without waiting, because the refusal toast is shown during the click.
		assertEquals("请输入快递单号", ShadowToast.getTextOfLatestToast());
		assertFalse(in.isFinishing());

		String no = OrderFixture.cc("SF");
		((EditText) in.findViewById(R.id.edt_cc)).setText(no);
		((EditText) in.findViewById(R.id.edt_coname)).setText("顺丰");
		((EditText) in.findViewById(R.id.edt_goodstype)).setText("It's 鞋子");
		// Picks position 1, the second site, 广州集运仓.
		sites.performItemClick(null, 1, 1);
		assertEquals("寄往网点: 广州集运仓", text(in, R.id.txt_site));
		in.findViewById(R.id.btn_save).performClick();
		waitUntil(in::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());

		Bag b = parcel(in, no);
		assertEquals("顺丰", b.getTraffic_co_name());
		assertEquals("It's 鞋子", b.getGoods_type());
		assertEquals("广州集运仓", b.getSite_name());
		// A newly added parcel is 未到件 until the stub marks it arrived.
		assertEquals("未到件", b.getCc_status());
	}

	@Test
	public void bagsListRowEditsParcelWithItsNumberFixed() {
		HomeActivity home = signIn();
		String no = OrderFixture.cc("YT");
		OrderFixture.addParcel(home, no, "圆通");
		// Marks the parcel arrived, so the editor shows 已到件.
		StubServer.arriveParcel(no, 1.2);
		home.findViewById(R.id.shap_bags).performClick();
		BagsListActivity list = start(home, BagsListActivity.class);
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lv_pull2refresh);
		waitUntil(() -> OrderFixture.rows(lv).size() == 1);
		// Tapping row 0 opens the editor for that parcel.
		OrderFixture.clickRow(lv, 0);

		BagsInputActivity in = start(list, BagsInputActivity.class);
		EditText cc = (EditText) in.findViewById(R.id.edt_cc);
		assertEquals("修改包裹", text(in, R.id.topTitle));
		assertEquals(no, cc.getText().toString());
		// In edit mode the number is shown but cannot be changed.
		assertFalse(cc.isEnabled());
		assertEquals("圆通", ((EditText) in.findViewById(R.id.edt_coname)).getText().toString());
		assertEquals("包裹状态: 已到件", text(in, R.id.txt_ccstatus));

		((EditText) in.findViewById(R.id.edt_goodstype)).setText("书籍");
		in.findViewById(R.id.btn_save).performClick();
		waitUntil(in::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
		Bag b = parcel(in, no);
		assertEquals("书籍", b.getGoods_type());
		// Saving an edit keeps the arrived status.
		assertEquals("已到件", b.getCc_status());
	}
}
