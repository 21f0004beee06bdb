/*
 * Exercises the home screen after sign-in. Its three tab buttons switch the shown fragment and
 * only the checked one takes the main font colour. The tab's menu button slides open a drawer
 * whose rows start their screens; back and the exit row both ask before closing. A known push
 * token is uploaded once the storage permission is granted. shown and assertHighlighted read the
 * current state after each click, so each step is checked as the user would see it.
 */
package com.fenrotro.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RadioButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyActivity;
import com.fenrotro.activity.MyApplication;
import com.fenrotro.activity.bill.SiteNews_Fragment;
import com.fenrotro.activity.express.Tracks_Fragment;
import com.fenrotro.activity.more.ListCoAddrActivity;
import com.fenrotro.activity.more.ListCoFeeActivity;
import com.fenrotro.activity.more.ListCoLinksActivity;
import com.fenrotro.activity.more.ListWeightVActivity;
import com.fenrotro.activity.my.Index_Fragment;
import com.fenrotro.stub.StubServer;
import com.fenrotro.util.SysCache;
import com.teldavio.jyjyhk.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTestBase {

	/**
	 * Returns the fragment of the tab now current in the FragmentTabHost, found by that tab's tag;
	 * idle runs pending fragment work first so a just-clicked tab is the one found.
	 */
	private static Fragment shown(HomeActivity home) {
		idle();
		return home.getSupportFragmentManager().findFragmentByTag(
				((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	/**
	 * Walks all three tab buttons: the checked one must use font_color_main and the others must
	 * not, so a highlight left on the previous tab also fails. The resource entry name labels
	 * which button failed.
	 */
	private static void assertHighlighted(HomeActivity home, int checked) {
		int main = home.getResources().getColor(R.color.font_color_main);
		for (int id : new int[] { R.id.radio_index, R.id.radio_sitenews, R.id.radio_tracks }) {
			int color = ((RadioButton) home.findViewById(id)).getCurrentTextColor();
			assertEquals(home.getResources().getResourceEntryName(id), id == checked, color == main);
		}
	}

	@Test
	public void tabsSwitchAndOnlyTheCheckedOneIsHighlighted() {
		HomeActivity home = signIn();
		assertTrue(shown(home) instanceof Index_Fragment);
		assertHighlighted(home, R.id.radio_index);

		home.findViewById(R.id.radio_sitenews).performClick();
		assertTrue(shown(home) instanceof SiteNews_Fragment);
		// The text check shows the fragment's view is built and filled, not only attached.
		assertTrue(texts(shown(home).getView()).contains("站内公告"));
		assertHighlighted(home, R.id.radio_sitenews);

		home.findViewById(R.id.radio_tracks).performClick();
		assertTrue(shown(home) instanceof Tracks_Fragment);
		assertTrue(texts(shown(home).getView()).contains("物流查询"));
		assertHighlighted(home, R.id.radio_tracks);

		home.findViewById(R.id.radio_index).performClick();
		assertTrue(shown(home) instanceof Index_Fragment);
		assertHighlighted(home, R.id.radio_index);
	}

	@Test
	public void tabMenuButtonOpensTheDrawerWhoseRowsOpenTheirScreens() {
		HomeActivity home = signIn();
		DrawerLayout drawer = home.findViewById(R.id.drawerlayout);
		// The drawer starts closed, so the open state checked later can only come from the button.
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		shown(home).getView().findViewById(R.id.topLeftBtn).performClick();
		// the slide runs on animation frames: let its time pass, then take the frame that ends it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll takes the drawer's last animation frame and idle runs what it posts, so
		// isDrawerOpen sees the settled state.
		drawer.computeScroll();
		idle();
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		String menu = texts(home.findViewById(R.id.layout_left));
		assertTrue(menu, menu.contains("收货地址") && menu.contains("运费测算") && menu.contains("联系我们"));

		// rows and screens are parallel arrays: clicking the i-th row must start the i-th
		// activity.
		int[] rows = { R.id.layout_my, R.id.layout_coaddr, R.id.layout_feecalc, R.id.layout_weightV, R.id.layout_contactus };
		Class<?>[] screens = { MyActivity.class, ListCoAddrActivity.class, ListCoFeeActivity.class, ListWeightVActivity.class,
				ListCoLinksActivity.class };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is matched
			// against its own intent rather than one left by the row before.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertNotNull(screens[i].getSimpleName(), started);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void exitAndBackKeyAskBeforeClosing() {
		HomeActivity home = signIn();
		// Back does not close at once; it shows a confirm dialog, and its negative button must
		// dismiss it and leave home open.
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertEquals("确定要退出吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// idle lets the dismissal run before isShowing is checked.
		idle();
		assertFalse(ask.isShowing());
		assertFalse(home.isFinishing());

		home.findViewById(R.id.layout_exit).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// The exit row must show a new dialog, distinct from the back-key one.
		assertTrue(exit != ask && exit.isShowing());
		assertEquals("退出程序", shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(home.isFinishing());
	}

	@Test
	public void pushTokenIsSentOnceStoragePermissionIsGranted() {
		// Without Google Play services the token fetch fails; with a token already known the
		// failure branch goes on to upload it, asking first for the storage permission.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// nanoTime makes this run's token unique, so the server check at the end cannot pass on a
		// token from an earlier test.
		String token = "token-home-" + System.nanoTime();
		app.setDevice_token(token);
		HomeActivity home = signIn();
		// The permission request follows the failed fetch asynchronously, so it is waited for.
		waitUntil(() -> shadowOf(home).getLastRequestedPermission() != null);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

		// Toasts are reset here, so the count below covers only what follows the grant.
		ShadowToast.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The grant is given to the application, then reported through onRequestPermissionsResult
		// with the request code home used, as the system would answer.
		home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		// The grant starts the upload behind a progress dialog, and that dialog closing marks the
		// server's reply.
		Dialog upload = ShadowDialog.getLatestDialog();
		assertTrue(upload instanceof ProgressDialog);
		waitUntil(() -> !upload.isShowing());
		// phoneGCommitToken answered: a refusal would show its description in a toast
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		assertTrue(texts(home.getWindow().getDecorView()).contains("公告消息"));
		// The server must now hold this run's token for the signed-in uid.
		assertEquals(token, StubServer.token(SysCache.getInstance().getUid()));
	}
}
