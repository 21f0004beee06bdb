/*
 * Checks the home screen's tracks tab. After one order is placed, the tab lists that shipment with
 * a count hint, the courier and the first event, and both a row click and the row's right-hand
 * part open the track detail screen for that order. The ship helper goes through the DAOs in the
 * order the calls depend on: address, bag, parcel arrival, then an order naming the arrived
 * parcel's id.
 */
package com.fenrotro.activity.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BagsListDao;
import com.fenrotro.dao.JiyunOrderDao;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.stub.StubServer;
import com.fenrotro.util.SysCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;

public class Tracks_FragmentTest extends AppTestBase {

	/** One shipment for the signed-in user, sent as the app's screens send it: address, parcel, arrival, order. */
	private static String ship(HomeActivity home, String cc) {
		String base = SysCache.getInstance().parame_base();
		assertTrue(new MgrUInfoDao(home).nCustAddr("{" + base + ",'phone':'13800000000','linkman':'张三'"
				+ ",'address':'吉隆坡中央大道1号','nation':'','city':'','post_code':'50000'}").isSuccess());
		assertTrue(new BagsListDao(home).savebag("{" + base + ",'op':'add','cc':'" + cc + "'}").isSuccess());
		// arriveParcel returns the parcel's id, and commitorder takes that id in bag_ids rather
		// than the bag code.
		String parcel = StubServer.arriveParcel(cc, 2.5);
		ResultDesc order = new JiyunOrderDao(home).commitorder("{" + base + ",'bag_ids':'" + parcel + "','co':'顺丰速运'}");
		assertTrue(order.getDesc(), order.isSuccess());
		// The order's data is its id as a string, and the track intents checked below must carry
		// it as g_orderid.
		return (String) order.getData();
	}

	@Test
	public void listsTheShipmentsWithTheirCountAndARowOpensItsTrack() {
		HomeActivity home = signIn();
		String orderId = ship(home, "YT" + System.nanoTime());

		home.findViewById(R.id.radio_tracks).performClick();
		// idle lets the tab switch run, so the fragment tagged "tracks" exists before it is looked
		// up.
		idle();
		View page = home.getSupportFragmentManager().findFragmentByTag("tracks").getView();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		TextView hint = page.findViewById(R.id.txthint);
		// The list loads asynchronously, so the hint is waited for; matching the exact text also
		// proves the count is one.
		waitUntil(() -> "共1票运单".equals(hint.getText().toString()));
		// Position 1 skips the list's header and renders the single shipment row.
		View row = list.getAdapter().getView(1, null, list);
		String shown = texts(row);
		assertTrue(shown, shown.contains("顺丰速运") && shown.contains("订单已提交,等待打包"));

		// The click uses the same position 1 as the rendered row, so the started intent belongs to
		// that shipment.
		list.performItemClick(row, 1, 0);
		Intent track = shadowOf(home).getNextStartedActivity();
		assertNotNull(track);
		assertEquals(BillTrackDtlActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(orderId, track.getStringExtra("g_orderid"));

		// the row's right-hand part opens the same track
		row.findViewById(R.id.layout_right).performClick();
		// getNextStartedActivity has already taken the row click's intent off the queue, so this
		// intent comes from the right-hand part's click.
		track = shadowOf(home).getNextStartedActivity();
		assertEquals(BillTrackDtlActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(orderId, track.getStringExtra("g_orderid"));
	}
}
