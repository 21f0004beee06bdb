/*
 * Drives the home screen's "index" fragment after sign-in and checks its banner pager and
 * indicator dots, its guide list rows and its shortcut buttons. Each check clicks a view and then
 * reads the next activity Robolectric recorded as started. The helpers depend on each other:
 * banner and focusedDot both identify a view by which drawable resource its background came from.
 */
package com.fenrotro.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.OrderListActivity;
import com.fenrotro.activity.WebCommonActivity;
import com.fenrotro.activity.bag.BagsInputActivity;
import com.fenrotro.activity.bag.BagsListActivity;
import com.fenrotro.activity.bill.JiyunBagsSelActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.activity.more.ListCoAddrActivity;
import com.fenrotro.activity.more.ListCoFeeActivity;
import com.fenrotro.activity.more.ListWeightVActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;

public class Index_FragmentTest extends AppTestBase {

	private HomeActivity home;
	private View page;

	/**
	 * Sets home and page, which every helper reads, so each test must call this first; the
	 * fragment is looked up by its tag "index".
	 */
	private void openIndex() {
		home = signIn();
		page = home.getSupportFragmentManager().findFragmentByTag("index").getView();
	}

	/**
	 * getNextStartedActivity consumes one recorded intent, so successive calls check successive
	 * starts in order. A missing start fails with the class name. The "title" extra is returned,
	 * or null when the intent has none.
	 */
	private String nextStarted(Class<?> cls) {
		Intent started = shadowOf(home).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return started.getStringExtra("title");
	}

	private boolean shows(View v, int drawable) {
		Drawable d = v.getBackground();
		// Drawables loaded from the same resource share one ConstantState, so comparing them tells
		// which resource a background came from without comparing pixels; a view with no
		// background never matches.
		return d != null && d.getConstantState() == home.getDrawable(drawable).getConstantState();
	}

	/**
	 * Returns the index of the single dot drawn with the focused drawable, or -1 when none is; a
	 * second focused dot fails the test at once.
	 */
	private int focusedDot() {
		ViewGroup dots = page.findViewById(R.id.viewGroup);
		int focused = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shows(dots.getChildAt(i), R.drawable.page_indicator_focused)) {
				assertEquals("two dots focused", -1, focused);
				focused = i;
			}
		}
		return focused;
	}

	/**
	 * Scans the pager's child views, which are the pages it has laid out, not adapter positions;
	 * throwing AssertionError makes a missing banner a test failure rather than a null.
	 */
	private View banner(int drawable) {
		ViewPager pager = page.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (shows(pager.getChildAt(i), drawable)) return pager.getChildAt(i);
		}
		throw new AssertionError("banner not in the pager");
	}

	@Test
	public void bannerDotFollowsThePageAndTheFirstBannerOpensTheAddresses() {
		openIndex();
		ViewPager pager = page.findViewById(R.id.viewPager);
		// Three dots, with the first one focused before any paging.
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals(0, focusedDot());

		// idle() lets the page-change callback run before the dots are read; without it the old
		// dot would still show as focused.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		idle();
		assertEquals(1, focusedDot());
		// Clicking the second banner must start nothing, and the assertNull below consumes no
		// intent if that holds.
		banner(R.drawable.banner2).performClick();
		assertNull("only the first banner opens a screen", shadowOf(home).getNextStartedActivity());

		// From position 1, adding 2 lands on position 3, and the test expects dot 0 again: the
		// dots follow the position modulo the three banners (3 mod 3 = 0), and that page shows
		// banner1.
		pager.setCurrentItem(pager.getCurrentItem() + 2);
		idle();
		assertEquals(0, focusedDot());
		banner(R.drawable.banner1).performClick();
		nextStarted(ListCoAddrActivity.class);
	}

	@Test
	public void guideRowsOpenTheirScreens() {
		openIndex();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// Lays out the list's rows so that texts() can read them; without it the list has no child
		// views to read.
		shadowOf(list).populateItems();
		String rows = texts(list);
		assertTrue(rows, rows.contains("集运前必看") && rows.contains("运费计算") && rows.contains("集运收费"));

		// data row i sits at list position i + 1, after the pull-to-refresh header
		list.performItemClick(null, 1, 0); // a group title opens nothing
		assertNull(shadowOf(home).getNextStartedActivity());
		// Position 4 is data row 3 (fee), 5 is row 4 (weight), 7 is row 6 (charges page); the id
		// argument is the data row.
		list.performItemClick(null, 4, 3);
		nextStarted(ListCoFeeActivity.class);
		list.performItemClick(null, 5, 4);
		nextStarted(ListWeightVActivity.class);
		list.performItemClick(null, 7, 6);
		// The web screen gets the row's own text as its "title" extra.
		assertEquals("集运收费", nextStarted(WebCommonActivity.class));

		// the obj_two row: the tutorial page and the receiving addresses
		View two = list.getAdapter().getView(2, null, list);
		// The buttons in this row handle their own clicks, so a freshly built row view at position
		// 2 (data row 1 behind the header) is clicked directly instead of going through
		// performItemClick.
		two.findViewById(R.id.shap_help).performClick();
		assertEquals("使用教程", nextStarted(WebCommonActivity.class));
		two.findViewById(R.id.shap_middle_addr).performClick();
		nextStarted(ListCoAddrActivity.class);
	}

	@Test
	public void webRowShowsItsTitleAndLoadsItsUrl() {
		openIndex();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// Position 9 is data row 8. No populateItems call is needed because the click goes
		// straight to the list's item listener.
		list.performItemClick(null, 9, 8);
		WebCommonActivity web = start(home, WebCommonActivity.class);
		assertEquals("违禁物品禁寄", texts(web.findViewById(R.id.topTitle)).trim());
		// The URL the WebView last loaded must be exactly the row's page; the title must be
		// trimmed because the top title may carry padding spaces.
		assertEquals("https://m.parcelhub.example/ur/ni/ff80808149e446600149e44c0dd60003.html",
				shadowOf((WebView) web.findViewById(R.id.web_desc)).getLastLoadedUrl());
		web.findViewById(R.id.topLeftBtn).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void shortcutsOpenTheParcelAndOrderScreens() {
		openIndex();
		// Parallel arrays: shortcut i must open screen i, so both need the same length and order.
		int[] shortcuts = { R.id.shap_bag, R.id.shap_bags, R.id.shap_bill, R.id.shap_bills };
		Class<?>[] screens = { BagsInputActivity.class, BagsListActivity.class, JiyunBagsSelActivity.class,
				OrderListActivity.class };
		for (int i = 0; i < shortcuts.length; i++) {
			page.findViewById(shortcuts[i]).performClick();
			nextStarted(screens[i]);
		}
	}
}
