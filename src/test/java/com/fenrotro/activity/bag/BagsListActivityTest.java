/*
 * Drives the parcel list screen under Robolectric. openList signs in and follows the home index
 * shortcut to the list. The input helpers fill the editor that the list started, save, and hand
 * the editor's result back to the list with receiveResult. rowOf finds a laid-out row by its text
 * so the tests can tap or long-press it. The tests check the hint line's arrived/total count and
 * weight as parcels are added, arrive through StubServer, are edited and deleted.
 */
package com.fenrotro.activity.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class BagsListActivityTest extends AppTestBase {

	/** Signs in and taps the index page's 我的包裹 shortcut. */
	private BagsListActivity openList() {
		HomeActivity home = signIn();
		home.getSupportFragmentManager().findFragmentByTag("index").getView().findViewById(R.id.shap_bags).performClick();
		BagsListActivity bags = start(home, BagsListActivity.class);
		// The hint line stays empty until the list's first load answers, so waiting for text means
		// the load has ended before a test reads the counts.
		waitUntil(() -> hint(bags).length() > 0);
		return bags;
	}

	private static String hint(BagsListActivity bags) {
		return ((TextView) bags.findViewById(R.id.txthint)).getText().toString();
	}

	private static ListView list(BagsListActivity bags) {
		// The pull-to-refresh wrapper holds the real ListView, and row lookups, positions and item
		// clicks all go to that inner view.
		return ((PullToRefreshListView) bags.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
	}

	/** Fills the BagsInputActivity the list opened, saves, and hands its result back to the list. */
	private static void input(BagsListActivity bags, String cc, String goods) {
		// This overload takes the BagsInputActivity that the list has already started, so the
		// caller must click the list's top-right button first.
		input(bags, start(bags, BagsInputActivity.class), cc, goods);
	}

	private static void input(BagsListActivity bags, BagsInputActivity in, String cc, String goods) {
		// as a user does, wait for the screen's own loading (its sites) to end first
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A null number leaves the field untouched; the edit case passes null because the number
		// field is disabled there.
		if (cc != null) ((EditText) in.findViewById(R.id.edt_cc)).setText(cc);
		((EditText) in.findViewById(R.id.edt_goodstype)).setText(goods);
		in.findViewById(R.id.btn_save).performClick();
		// Saving finishes asynchronously, and the result code is only set once the editor is
		// finishing, so the assertion must wait for that.
		waitUntil(in::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
		// The hint is captured before the result is handed back so the wait can see the reload;
		// when an edit changes neither count nor weight, the row showing the goods text ends the
		// wait instead.
		String before = hint(bags);
		// The editor's own intent serves as the request intent, followed by its result code and
		// data, which makes the list reload.
		shadowOf(bags).receiveResult(in.getIntent(), shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
		waitUntil(() -> !before.equals(hint(bags)) || rowOf(bags, goods) != null);
	}

	/** The laid-out row that shows text, or null. */
	private static View rowOf(BagsListActivity bags, String text) {
		ListView lv = list(bags);
		// populateItems lays out the adapter's rows as children; without it getChildCount can be
		// zero even when the list has data.
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// The appended newline makes the match end where the searched text ends, so a number
			// that is a prefix of a longer one does not match.
			if (texts(row).contains(text + "\n")) return row;
		}
		return null;
	}

	@Test
	public void listsParcelsWithCountAndWeightAndReloadsAfterAddAndEdit() {
		BagsListActivity bags = openList();
		// A fresh account has no parcels, so the counts are 0 of 0 and the weight is 0.0 kg.
		assertEquals("共0/0件包裹, 总重量:0.0KG", hint(bags));
		// The nanoTime suffix keeps each tracking number unique between tests that share the stub
		// server.
		String cc1 = "SF" + System.nanoTime(), cc2 = "YT" + System.nanoTime();

		bags.findViewById(R.id.topRightBtn).performClick();
		input(bags, cc1, "衣服");
		// Only the first parcel arrives, weighing 1.25 kg, so after both are added the hint reads
		// 1 of 2 with 1.25 kg: only arrived parcels count toward the first number and the weight.
		StubServer.arriveParcel(cc1, 1.25);
		bags.findViewById(R.id.topRightBtn).performClick();
		input(bags, cc2, "鞋子");
		assertEquals("共1/2件包裹, 总重量:1.25KG", hint(bags));
		String row = texts(rowOf(bags, cc1));
		assertTrue(row, row.contains("已到件") && row.contains("衣服") && row.contains("1.25KG"));

		// a tap on the row edits that parcel; its number can't be changed
		ListView lv = list(bags);
		// performItemClick needs the row's adapter position and id, and both are read from the
		// list for the row as it is currently laid out.
		int pos = lv.getPositionForView(rowOf(bags, cc2));
		lv.performItemClick(rowOf(bags, cc2), pos, lv.getItemIdAtPosition(pos));
		BagsInputActivity edit = start(bags, BagsInputActivity.class);
		assertEquals(cc2, ((EditText) edit.findViewById(R.id.edt_cc)).getText().toString());
		assertFalse(edit.findViewById(R.id.edt_cc).isEnabled());
		// the goods type emptied is saved empty
		input(bags, edit, null, "");
		// The reload after the edit is seen when the goods text leaves the row; the hint does not
		// change because neither the count nor the weight changed.
		waitUntil(() -> !texts(rowOf(bags, cc2)).contains("鞋子"));
		assertEquals("共1/2件包裹, 总重量:1.25KG", hint(bags));
	}

	@Test
	public void longPressDeletesAfterConfirmingWithoutOpeningTheEditor() {
		BagsListActivity bags = openList();
		String keep = "EMS" + System.nanoTime(), gone = "DHL" + System.nanoTime();
		bags.findViewById(R.id.topRightBtn).performClick();
		input(bags, keep, "玩具");
		bags.findViewById(R.id.topRightBtn).performClick();
		input(bags, gone, "茶叶");
		// Neither parcel has arrived, so the hint reads 0 of 2 and no weight.
		assertEquals("共0/2件包裹, 总重量:0.0KG", hint(bags));

		longPress(list(bags), rowOf(bags, gone));
		// Had the long press also fired the item click, the editor would show up as a started
		// activity here.
		assertNull("the long press also opened", shadowOf(bags).getNextStartedActivity());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该记录？", String.valueOf(shadowOf(confirm).getMessage()));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deletion is confirmed once the total drops from 2 to 1.
		waitUntil(() -> "共0/1件包裹, 总重量:0.0KG".equals(hint(bags)));
		assertNull(rowOf(bags, gone));
		assertTrue(texts(rowOf(bags, keep)).contains("玩具"));
	}

	/** A finger held on the row past the long-press timeout, then lifted. */
	private static void longPress(ListView lv, View row) {
		long t = SystemClock.uptimeMillis();
		// Touch coordinates are in the list's space, so y adds the row's top to half its height
		// and x takes the middle of the row's width.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the tap timeout plus the long-press timeout, plus a 100 ms margin, lets the
		// list's pending long-press check run before the up event arrives.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100,
				TimeUnit.MILLISECONDS);
		long u = SystemClock.uptimeMillis();
		// The up event keeps the down time t, so both events belong to one gesture.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
