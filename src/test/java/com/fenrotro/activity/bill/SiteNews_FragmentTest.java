/*
 * Tests the news tab of HomeActivity. The site news fragment lists the company news, and the push
 * fragment lists only the messages StubServer holds for this device's token. Switching between the
 * two, and leaving the tab and coming back, must leave the visible one showing its rows. The last
 * test destroys the screen while the replies are held back, then waits for the latest dialog to
 * stop showing.
 */
package com.fenrotro.activity.bill;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyApplication;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.fragment.PushNewsFragment;
import com.fenrotro.fragment.SiteNewsFragment;
import com.fenrotro.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SiteNews_FragmentTest extends AppTestBase {

	/** The texts of the list's data rows, once the fragment's reply has filled it. */
	private static String rows(Fragment f) {
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// Header and footer views count toward the adapter, so the wait needs at least one data
		// row beyond them.
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		// A null adapter, or one holding only header and footer views, means the fragment's reply
		// has not arrived yet.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > extra);
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		// The loop skips the headers at the start and the footers at the end, and reads only data
		// rows.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			// getView with a null convertView builds a fresh row for each position, so rows
			// outside the visible area are read too.
			sb.append(texts(a.getView(i, null, list)));
		}
		return sb.toString();
	}

	@Test
	public void siteNewsTabListsTheCompanyNews() {
		HomeActivity home = signIn();
		home.findViewById(R.id.radio_sitenews).performClick();
		idle();
		// Fragments are found by a tag equal to their title string.
		Fragment site = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.func_sitenews));
		assertTrue(site instanceof SiteNewsFragment);
		String shown = rows(site);
		assertTrue(shown, shown.contains("集运服务上线") && shown.contains("春节期间仓库照常收货,发货顺延三天。")
				&& shown.contains("新增马来西亚线路"));
	}

	@Test
	public void pushTabListsTheMessagesForThisDevice() {
		HomeActivity home = signIn();
		// A unique token is set on MyApplication before the push tab opens, and the messages are
		// tied to that token; the message for another token must not be listed.
		String token = "token-news-" + System.nanoTime();
		((MyApplication) home.getApplication()).setDevice_token(token);
		StubServer.pushMessage(token, "包裹已到仓", "您的包裹SF1已到深圳仓");
		StubServer.pushMessage("another-device", "别人的消息", "不应显示");

		home.findViewById(R.id.radio_sitenews).performClick();
		idle();
		home.findViewById(R.id.layout_push).performClick();
		idle();
		Fragment push = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.func_pushnews));
		assertTrue(push instanceof PushNewsFragment);
		String shown = rows(push);
		assertTrue(shown, shown.contains("包裹已到仓") && shown.contains("您的包裹SF1已到深圳仓"));
		assertFalse(shown, shown.contains("别人的消息"));

		// back on the site tab the company news show again
		home.findViewById(R.id.layout_site).performClick();
		idle();
		Fragment site = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.func_sitenews));
		// Only the fragment of the chosen sub-tab is visible.
		assertTrue(site.isVisible() && !push.isVisible());
		assertTrue(rows(site).contains("集运服务上线"));

		// and the push tab lists the messages again on a second visit
		home.findViewById(R.id.layout_push).performClick();
		idle();
		assertTrue(push.isVisible());
		assertTrue(rows(push).contains("包裹已到仓"));

		// left while they show, the news tab comes back on the site news, and the push tab lists them
		home.findViewById(R.id.radio_tracks).performClick();
		home.findViewById(R.id.radio_sitenews).performClick();
		idle();
		home.findViewById(R.id.layout_push).performClick();
		idle();
		assertTrue(push.isVisible());
		assertTrue(rows(push).contains("包裹已到仓"));
	}

	@Test
	public void newsThatArriveAfterTheScreenIsLeftAreDropped() {
		signIn();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		synchronized (StubServer.class) { // the news replies wait until the screen is gone
			home.findViewById(R.id.radio_sitenews).performClick();
			idle();
			home.findViewById(R.id.layout_push).performClick();
			idle();
			// The screen is destroyed while the lock is still held, so the news replies can only
			// arrive after it is gone.
			c.pause().stop().destroy();
		}
		// Once the lock is released the held replies run, and the test waits until the latest
		// dialog no longer shows.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
