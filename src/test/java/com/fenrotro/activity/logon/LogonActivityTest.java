/*
 * Covers the sign-in screen. A good sign-in reaches home with its three tab labels. A wrong
 * password, typed on a fresh screen after the saved sign-in is cleared, shows an error toast and
 * keeps the screen open.
 */
package com.fenrotro.activity.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogonActivityTest extends AppTestBase {

	@Test
	public void signsInAndHomeShowsItsTabs() {
		HomeActivity home = signIn();
		// texts gathers every text in the window, so all three labels can be checked in one
		// string.
		String shown = texts(home.getWindow().getDecorView());
		assertTrue(shown, shown.contains("集运") && shown.contains("公告消息") && shown.contains("物流查询"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		signIn();
		LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		// the saved sign-in skips the screen; a fresh one is shown after clearing it
		logon.getSharedPreferences("logon", 0).edit().clear().commit();
		// This is built again because only a screen created after the clear shows the form that is
		// typed into below.
		logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.edt_uname)).setText(account);
		((EditText) logon.findViewById(R.id.edt_upwd)).setText("wrong");
		logon.findViewById(R.id.btnCommit).performClick();
		assertEquals("密码错误", toast());
		assertFalse(logon.isFinishing());
	}
}
