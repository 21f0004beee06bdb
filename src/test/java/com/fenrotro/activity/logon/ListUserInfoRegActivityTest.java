/*
 * Follows a new account from sign-in to its details form. A missing recipient is refused; a full
 * form is then saved, closes the screen and is read back through MgrUInfoDao. Finally, signing the
 * account in again with the saved sign-in cleared goes straight to HomeActivity instead of the
 * form.
 */
package com.fenrotro.activity.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.util.SysCache;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListUserInfoRegActivityTest extends AppTestBase {

	@Test
	public void aNewAccountSavesItsPersonalDetailsOverHomeAndSignsInLaterStraightToHome() {
		// A name no run has used before leads the sign-in to this details form, which start then
		// opens.
		LogonActivity logon = logOn("user" + System.nanoTime(), "pw");
		ListUserInfoRegActivity a = start(logon, ListUserInfoRegActivity.class);
		((EditText) a.findViewById(R.id.edtacc_phone)).setText("91234567");
		// Only the phone is filled, so the commit is refused for the missing recipient and the
		// screen stays open.
		a.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.edtacc_man)).setText("王五");
		((EditText) a.findViewById(R.id.edtacc_city)).setText("九龙");
		((EditText) a.findViewById(R.id.edtacc_addr)).setText("弥敦道'1号");
		((EditText) a.findViewById(R.id.edtacc_postcode)).setText("999077");
		// Reset so the toast read after the save is that save's own.
		ShadowToast.reset();
		a.findViewById(R.id.btnCommit).performClick();
		// Saving is asynchronous, so the test waits for the screen to finish before reading the
		// toast.
		waitUntil(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// closed, it leaves the HomeActivity the launcher opened beneath it
		HomeActivity home = start(logon, HomeActivity.class);
		EmployeeInfo u = (EmployeeInfo) new MgrUInfoDao(home).getuinfo("{" + SysCache.getInstance().parame_base() + "}").getData();
		// The address keeps its apostrophe, showing the quote survives the save; the last two
		// fields were never typed and come back empty and 0.
		assertEquals("王五|91234567|九龙|弥敦道'1号|999077||0", u.getLinkman() + "|" + u.getUphone() + "|" + u.getCity() + "|"
				+ u.getAddress() + "|" + u.getPost_code() + "|" + u.getEmail() + "|" + u.getB_email());

		// a later sign-in of the account (the saved one cleared) goes straight to HomeActivity
		logon.getSharedPreferences("logon", 0).edit().clear().commit();
		LogonActivity again = logOn(account, "pw");
		assertEquals(HomeActivity.class.getName(), shadowOf(again).peekNextStartedActivity().getComponent().getClassName());
	}
}
