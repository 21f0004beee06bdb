/*
 * Opens the password screen from the My page, feeds it wrong inputs one at a time, then a correct
 * change, and finally signs in again with the new password.
 */
package com.fenrotro.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListUserPwdActivityTest extends AppTestBase {

	/**
	 * Fills the three fields, clears earlier toasts, clicks save and returns the toast it shows.
	 */
	private static String commit(ListUserPwdActivity a, String old, String pwd, String affirm) {
		((EditText) a.findViewById(R.id.edtpwd_old)).setText(old);
		((EditText) a.findViewById(R.id.edtpwd_new)).setText(pwd);
		((EditText) a.findViewById(R.id.edtpwd_affirm)).setText(affirm);
		ShadowToast.reset();
		a.findViewById(R.id.btnCommit).performClick();
		return toast();
	}

	@Test
	public void changesThePasswordAndRefusesMistakes() {
		HomeActivity home = signIn();
		home.showLeftMenu();
		home.findViewById(R.id.layout_my).performClick();
		MyActivity my = start(home, MyActivity.class);
		// the My page's 密码管理 row: data row 4, list position 5
		ListView lv = ((PullToRefreshListView) my.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		lv.performItemClick(lv.getAdapter().getView(5, null, lv), 5, 5);
		ListUserPwdActivity a = start(my, ListUserPwdActivity.class);

		// The on-screen checks go in order (old, new, repeat, then match), so each case leaves
		// only one field wrong.
		assertEquals("请输入原密码", commit(a, "", "n1", "n1"));
		assertEquals("请输入新密码", commit(a, "pw", "", "n1"));
		assertEquals("请再次输入新密码", commit(a, "pw", "n1", ""));
		assertEquals("两次输入的新密码不一致", commit(a, "pw", "n1", "n2"));
		// Only a wrong old password reaches the server; the test takes "pw" to be the signed-in
		// account's password.
		assertEquals("原密码错误", commit(a, "wrong", "n1", "n1"));
		assertFalse(a.isFinishing());

		assertEquals("保存成功", commit(a, "pw", "n1", "n1"));
		// Only a successful change finishes the screen.
		assertTrue(a.isFinishing());

		// the launcher now takes the new password
		a.getSharedPreferences("logon", 0).edit().clear().commit();
		// The "logon" preferences are cleared just before this, so the new sign-in cannot reuse
		// anything stored by the first one. Reaching the home screen's 公告消息 proves the new
		// password "n1" was accepted.
		String shown = texts(signIn(account, "n1").getWindow().getDecorView());
		assertTrue(shown, shown.contains("公告消息"));
	}
}
