package com.fenrotro.activity.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyApplication;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.util.SysCache;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ListUserInfoRegActivityTest extends AppTestBase {

	@Test
	public void savesThePersonalDetailsAndRefusesAnEmptyLinkman() {
		HomeActivity home = signIn();
		EmployeeInfo user = ((MyApplication) home.getApplication()).getEmployee();
		// no screen starts it yet: the extras it reads, for the signed-in user with no e-mail settings
		Intent intent = new Intent(home, ListUserInfoRegActivity.class);
		intent.putExtra("uid", user.getUid());
		intent.putExtra("uname_id", user.getUname_id());
		intent.putExtra("usite_id", user.getSite_id());
		intent.putExtra("uemail", "");
		intent.putExtra("ub_email", "0");
		intent.putExtra("ulink_wx", "");
		ListUserInfoRegActivity a = Robolectric.buildActivity(ListUserInfoRegActivity.class, intent).setup().get();

		((EditText) a.findViewById(R.id.edtacc_phone)).setText("91234567");
		a.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.edtacc_man)).setText("王五");
		((EditText) a.findViewById(R.id.edtacc_city)).setText("九龙");
		((EditText) a.findViewById(R.id.edtacc_addr)).setText("弥敦道'1号");
		((EditText) a.findViewById(R.id.edtacc_postcode)).setText("999077");
		ShadowToast.reset();
		a.findViewById(R.id.btnCommit).performClick();
		waitUntil(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ListUserInfoRegActivity.msg_upload_successful, shadowOf(a).getResultCode());

		EmployeeInfo u = (EmployeeInfo) new MgrUInfoDao(home).getuinfo("{" + SysCache.getInstance().parame_base() + "}").getData();
		assertEquals("王五|91234567|九龙|弥敦道'1号|999077|0",
				u.getLinkman() + "|" + u.getUphone() + "|" + u.getCity() + "|" + u.getAddress() + "|" + u.getPost_code() + "|" + u.getB_email());
	}
}
