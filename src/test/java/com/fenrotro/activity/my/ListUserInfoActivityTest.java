/*
 * Opens the user-management screen from the My page, saves an email and the accept option, reopens
 * the screen to read them back, and checks through the DAO that the personal details saved before
 * were left as they were. The second test holds the backend's lock so that the screen's load
 * cannot be answered, cancels the loading dialog, and checks that a save is then refused.
 */
package com.fenrotro.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyActivity;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.stub.StubServer;
import com.fenrotro.util.SysCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListUserInfoActivityTest extends AppTestBase {
	private MyActivity my;

	/** The My page's 用户管理 row (data row 0, list position 1). */
	private ListUserInfoActivity open() {
		// open() is tap() plus a wait for the loading dialog to close; tap() alone is used when a
		// test must act while the load is still pending.
		ListUserInfoActivity a = tap();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private ListUserInfoActivity tap() {
		ListView lv = ((PullToRefreshListView) my.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// Position 1 is data row 0 behind the list header.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		return start(my, ListUserInfoActivity.class);
	}

	private static String email(ListUserInfoActivity a) {
		return ((EditText) a.findViewById(R.id.edtacc_email)).getText().toString();
	}

	private static boolean accepts(ListUserInfoActivity a) {
		return ((RadioButton) a.findViewById(R.id.ra_b_accept)).isChecked();
	}

	@Test
	public void savesTheEmailSettingsOfANewAccount() {
		my = openMy();
		ListUserInfoActivity a = open();
		assertEquals("", email(a));
		assertFalse(accepts(a));
		((EditText) a.findViewById(R.id.edtacc_email)).setText("li@example.com");
		a.findViewById(R.id.ra_b_accept).performClick();
		ShadowToast.reset();
		a.findViewById(R.id.btnCommit).performClick();
		waitUntil(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		a = open();
		assertEquals("li@example.com", email(a));
		assertTrue(accepts(a));
		// the personal details saved after registering went back unchanged
		EmployeeInfo u = (EmployeeInfo) new MgrUInfoDao(a).getuinfo("{" + SysCache.getInstance().parame_base() + "}").getData();
		// The test expects the linkman stored for the account to equal the test's account name.
		assertEquals(account, u.getLinkman());
	}

	@Test
	public void aSaveAfterTheLoadWasCancelledIsRefused() {
		my = openMy();
		ListUserInfoActivity a;
		// The stub backend answers every request inside a static synchronized method, so holding
		// StubServer.class keeps the load's reply waiting until this block ends.
		synchronized (StubServer.class) { // the load's reply waits
			a = tap();
			// Cancelling before any reply arrives leaves the form unloaded.
			ShadowDialog.getLatestDialog().cancel();
			a.findViewById(R.id.btnCommit).performClick();
			// The unloaded form is refused with the same message as an empty recipient, and the
			// screen stays open.
			assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
	}
}
