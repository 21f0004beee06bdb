package com.fenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.bean.NavEntity;
import com.fenrotro.service.DownloadUpdateService;
import com.fenrotro.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyActivityTest extends AppTestBase {

	private static String text(MyActivity my, int id) {
		return ((TextView) my.findViewById(id)).getText().toString();
	}

	/** Clicks the nav row named name (row i of the list is at position i+1, after the header). */
	private static void clickRow(MyActivity my, String name) {
		ListView lv = ((PullToRefreshListView) my.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		for (int p = 1; p < lv.getAdapter().getCount(); p++) {
			Object o = lv.getAdapter().getItem(p);
			if (o instanceof NavEntity && name.equals(((NavEntity) o).getName())) {
				lv.performItemClick(null, p, p - 1);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String nextStarted() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void showsTheUsersCouponsAndScoreAndEachRowOpensItsScreen() {
		MyActivity my = openMy();
		assertEquals(account, text(my, R.id.tvuname));
		// a new account: coupons of 20 and 10 yuan, 200 points
		assertEquals("2张共30元", text(my, R.id.tvcoupon_value));
		assertEquals("200", text(my, R.id.tvvantages_value));

		my.findViewById(R.id.layout_usermgr).performClick();
		assertEquals("com.teldavio.umengpush.MsgDlgActivity", nextStarted());
		my.findViewById(R.id.layout_coupon).performClick();
		assertEquals("com.fenrotro.activity.my.ListCouponActivity", nextStarted());
		String[][] rows = { { "用户管理", "com.fenrotro.activity.my.ListUserInfoActivity" },
				{ "收货地址", "com.fenrotro.activity.my.ListAddrActivity" },
				{ "联系我们", "com.fenrotro.activity.more.ListCoLinksActivity" },
				{ "密码管理", "com.fenrotro.activity.my.ListUserPwdActivity" },
				{ "divide", null } };
		for (String[] r : rows) {
			clickRow(my, r[0]);
			assertEquals(r[0], r[1], nextStarted());
		}
	}

	@Test
	public void versionCheckSaysUpToDateThenOffersAndDownloadsANewerApk() throws Exception {
		MyActivity my = openMy();
		// the stub's only version has id 1, the app's versionCode
		ShadowToast.reset();
		clickRow(my, "版本更新");
		assertEquals("你当前已经是最新版本(1)", toast());

		StubServer.putVersion(2, "2.0", "修复包裹列表");
		NotificationManager nm = (NotificationManager) my.getSystemService(Context.NOTIFICATION_SERVICE);
		clickRow(my, "版本更新");
		waitUntil(() -> shadowOf(nm).getNotification(0) != null);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("发现新版本", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UpdateAppActivity.class.getName(), tap.getComponent().getClassName());

		// tapping the notification: the prompt shows the server's version and text
		UpdateAppActivity upd = Robolectric.buildActivity(UpdateAppActivity.class, tap).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		String msg = String.valueOf(shadowOf(prompt).getMessage());
		assertTrue(msg, msg.contains("2.0") && msg.contains("修复包裹列表"));

		// the user has granted storage; the device has its card mounted
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.REQUEST_INSTALL_PACKAGES);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent svc = shadowOf(upd).getNextStartedService();
		assertEquals(DownloadUpdateService.class.getName(), svc.getComponent().getClassName());
		DownloadUpdateService service = Robolectric.buildService(DownloadUpdateService.class, svc).create().startCommand(0, 1).get();
		NotificationManager snm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull("download notification", shadowOf(snm).getNotification(1));

		waitUntil(DownloadUpdateService::isInstallReady);
		File apk = new File(Environment.getExternalStorageDirectory(), "download/khan.apk");
		assertEquals("PK\u0003\u0004stub apk 2.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertNull(shadowOf(snm).getNotification(1));
		// the update screen then opens the installer on the downloaded file
		waitUntil(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) {
					return "application/vnd.android.package-archive".equals(i.getType())
							&& i.getData().toString().endsWith("/khan.apk");
				}
			}
			return false;
		});
	}
}
