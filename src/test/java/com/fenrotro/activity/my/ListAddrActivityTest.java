/*
 * Takes the receiving-address screen, reached from the My page, through create, update and delete,
 * and checks the five form fields after each reopen. The screen has to be reopened after every
 * save because a successful save finishes it. open() waits for the loading dialog to close, so the
 * fields hold the values loaded from the backend before they are read.
 */
package com.fenrotro.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListAddrActivityTest extends AppTestBase {
	/**
	 * The order here is the order in which shown() prints the fields and fill() fills them.
	 */
	private static final int[] FIELDS = { R.id.edtacc_man, R.id.edtacc_phone, R.id.edtacc_city, R.id.edtacc_addr, R.id.edtacc_postcode };
	private MyActivity my;

	/** The My page's 收货地址 row (data row 1, list position 2), which starts the screen by name. */
	private ListAddrActivity open() {
		ListView lv = ((PullToRefreshListView) my.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// Position 2 is data row 1 behind the list header; the row view is built and passed along
		// with the click.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		ListAddrActivity a = start(my, ListAddrActivity.class);
		// The fields are only filled once the load's dialog has gone away, so reading them earlier
		// would see empty text.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static String shown(ListAddrActivity a) {
		StringBuilder sb = new StringBuilder();
		// Each field is followed by '|', so five empty fields give "|||||".
		for (int id : FIELDS) sb.append(((EditText) a.findViewById(id)).getText()).append('|');
		return sb.toString();
	}

	private static void fill(ListAddrActivity a, String... v) {
		// Only the first v.length fields are set and the rest keep their text; the update below
		// relies on this to change just the name and phone.
		for (int i = 0; i < v.length; i++) ((EditText) a.findViewById(FIELDS[i])).setText(v[i]);
	}

	private static void save(ListAddrActivity a) {
		// Clearing the toasts first makes the assertion read this save's toast, not one left over
		// from an earlier step.
		ShadowToast.reset();
		a.findViewById(R.id.btnCommit).performClick();
		waitUntil(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savesUpdatesAndDeletesTheAddress() {
		HomeActivity home = signIn();
		home.showLeftMenu();
		home.findViewById(R.id.layout_my).performClick();
		my = start(home, MyActivity.class);

		ListAddrActivity a = open();
		assertEquals("|||||", shown(a));
		a.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
		// An empty form is refused on the screen itself and the screen stays open.
		assertFalse(a.isFinishing());

		// new address (nCustAddr); the quote and line break go through JsonRNT and come back as typed
		fill(a, "张三", "91234567", "九龙", "弥敦道'88号\n3楼", "999077");
		save(a);
		a = open();
		assertEquals("张三|91234567|九龙|弥敦道'88号\n3楼|999077|", shown(a));

		// the user has one now: saving changes it (uCustAddr) instead of adding another
		fill(a, "张三", "98765432");
		// The second fill changed only the phone, to 98765432; the three other fields must come
		// back as first saved.
		save(a);
		a = open();
		assertEquals("张三|98765432|九龙|弥敦道'88号\n3楼|999077|", shown(a));

		ShadowToast.reset();
		a.findViewById(R.id.btnDelete).performClick();
		// Confirms the delete in the alert dialog; nothing is removed until the positive button is
		// clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("删除成功", toast());
		// A delete clears the form in place, and the screen stays open.
		assertEquals("|||||", shown(a));
		a = open();
		assertEquals("|||||", shown(a));
	}
}
