/*
 * Checks that the shipment list opened from the My page shows a count hint and a row with the
 * order's waybill number, courier and newest tracking event. The test builds its own data through
 * the DAOs in this order: save a bag under a fresh code, make that parcel arrive, give the user an
 * address, commit an order naming the bag, then move the shipment to a new event.
 */
package com.fenrotro.activity.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyActivity;
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BagsListDao;
import com.fenrotro.dao.KhanDao;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.stub.StubServer;
import com.fenrotro.util.SysCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;

public class BagscxListActivityTest extends AppTestBase {

	@Test
	public void listsTheShipmentsWithTheirLatestEvent() {
		MyActivity my = openMy();
		String base = SysCache.getInstance().parame_base();
		// System.nanoTime makes the bag code differ between runs, so savebag's add never meets a
		// code an earlier run saved.
		String cc = "ZT" + System.nanoTime();
		assertTrue(new BagsListDao(my).savebag("{" + base + ",'op':'add','cc':'" + cc + "'}").isSuccess());
		StubServer.arriveParcel(cc, 2);
		// The address is saved first because the commitorder request below carries no address of
		// its own.
		assertTrue(new MgrUInfoDao(my).nCustAddr("{" + base + ",'linkman':'赵六','phone':'91234567','address':'九龙'}").isSuccess());
		ResultDesc r = new KhanDao(my).commitorder("{" + base + ",'bags':'" + cc + "','co':'顺丰速运','dt':'香港'}");
		assertTrue(r.getDesc(), r.isSuccess());
		Bill order = (Bill) r.getData();
		StubServer.moveShipment(order.getId(), "已到达香港仓");

		// the My page's 运单查询 row
		my.findViewById(R.id.shap_sends).performClick();
		BagscxListActivity a = start(my, BagscxListActivity.class);
		TextView hint = a.findViewById(R.id.txthint);
		waitUntil(() -> hint.getText().length() > 0);
		assertEquals("共1票运单", hint.getText().toString());
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// Index 1 is read rather than 0 because the refreshable view's adapter puts a header at
		// position 0, so 1 is the order's row.
		String row = texts(lv.getAdapter().getView(1, null, lv));
		// Each value is matched with its trailing newline, so it must end a line of the row's text
		// rather than merely appear inside a longer one.
		assertTrue(row, row.contains(order.getCc() + "\n") && row.contains("顺丰速运\n") && row.contains("已到达香港仓\n"));
	}
}
