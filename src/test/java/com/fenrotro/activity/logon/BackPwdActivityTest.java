/*
 * Tests the forgot-password screen reached from the sign-in form. The name typed there is carried
 * over; a known account's request is accepted and the screen closes with RESULT_OK; an unknown or
 * empty name gets an error toast and the screen stays open.
 */
package com.fenrotro.activity.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fenrotro.AppTestBase;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BackPwdActivityTest extends AppTestBase {

	/** The launcher's form with name typed, then its forgot-password text. */
	private static BackPwdActivity open(String name) {
		LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.edt_uname)).setText(name);
		logon.findViewById(R.id.tv_forget_pwd).performClick();
		// start opens the activity that the forgot-password click asked for, so the returned
		// screen is the one a user would reach.
		return start(logon, BackPwdActivity.class);
	}

	private static String commit(BackPwdActivity a) {
		// Clearing earlier toasts means the message read back comes only from this click.
		ShadowToast.reset();
		a.findViewById(R.id.btnCommit).performClick();
		return toast();
	}

	@Test
	public void sendsTheResetForAKnownAccountAndRefusesOthers() {
		signIn();
		// signed out: the launcher shows its form again
		RuntimeEnvironment.getApplication().getSharedPreferences("logon", 0).edit().clear().commit();
		BackPwdActivity a = open(account);
		assertEquals(account, ((EditText) a.findViewById(R.id.edt_uname)).getText().toString());
		assertEquals("找回密码申请已提交，请查收邮件", commit(a));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// nanoTime makes the name new to this run, so the server answers as for an unknown
		// account.
		a = open("nobody" + System.nanoTime());
		assertEquals("账号不存在", commit(a));
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.edt_uname)).setText("");
		assertEquals("请输入用户名", commit(a));
		assertFalse(a.isFinishing());
	}
}
