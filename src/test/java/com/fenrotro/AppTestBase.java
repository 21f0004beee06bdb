/*
 * Base for the Robolectric tests. The stub server starts once per test class, and signIn drives
 * the launcher's real screens. Screens are opened from the intents their predecessor recorded,
 * with the intents taken newest first. Worker threads post replies to the main looper, so every
 * wait loops over idle and a short sleep until a condition holds. The fields account and
 * registration keep what the latest sign-in used and saw.
 */
package com.fenrotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotro.activity.MyActivity;
import com.fenrotro.activity.logon.ListUserInfoRegActivity;
import com.fenrotro.activity.logon.LogonActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.stub.StubServer;
import com.teldavio.jyjyhk.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the stub server and signs in through the app's own launcher, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * A static counter shared by every sign-in in this JVM. Appending it keeps generated names
	 * distinct even if two nanoTime readings match.
	 */
	private static int accounts;
	protected String account;
	protected ListUserInfoRegActivity registration;

	@BeforeClass
	public static void startServer() {
		// Runs before any test of each subclass.
		StubServer.start();
	}

	/** Signs a new account in on the launcher and returns the HomeActivity it opens. */
	protected HomeActivity signIn() {
		// The generated name looks like user123456789_1, and every generated account uses the
		// password pw.
		return signIn("user" + System.nanoTime() + "_" + (++accounts), "pw");
	}

	/**
	 * Signs in on the launcher with this account and password and returns the HomeActivity it opens;
	 * a new account first saves its personal details (linkman: the account) on the screen that the
	 * launcher opens over HomeActivity, kept in {@link #registration}.
	 */
	protected HomeActivity signIn(String name, String password) {
		LogonActivity logon = logOn(name, password);
		// Cleared so that a screen from an earlier sign-in is not reported.
		registration = null;
		// Peeking leaves the intent in place for start below. Only a launcher that opened the
		// registration screen last takes this branch.
		if (ListUserInfoRegActivity.class.getName().equals(shadowOf(logon).peekNextStartedActivity().getComponent().getClassName())) {
			registration = start(logon, ListUserInfoRegActivity.class);
			((EditText) registration.findViewById(R.id.edtacc_man)).setText(name);
			registration.findViewById(R.id.btnCommit).performClick();
			waitUntil(registration::isFinishing);
			// Clears the registration's toast so it cannot satisfy a later toast() wait.
			ShadowToast.reset();
		}
		// The registration intent, when present, was consumed above, so the HomeActivity intent is
		// now the newest.
		return start(logon, HomeActivity.class);
	}

	/** Enters account and password on the launcher and commits; returns it once it has closed. */
	protected LogonActivity logOn(String name, String password) {
		// Kept so tests can compare the name shown on screen.
		account = name;
		LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.edt_uname)).setText(account);
		((EditText) logon.findViewById(R.id.edt_upwd)).setText(password);
		logon.findViewById(R.id.btnCommit).performClick();
		// The launcher finishes only after its worker's reply has been handled.
		waitUntil(logon::isFinishing);
		return logon;
	}

	/** Signs in a new account, opens the drawer and taps its 我的 row: the My page, once it shows the user's coupons. */
	protected MyActivity openMy() {
		HomeActivity home = signIn();
		// The top-left button of the fragment tagged index opens the drawer that holds layout_my.
		home.getSupportFragmentManager().findFragmentByTag("index").getView().findViewById(R.id.topLeftBtn).performClick();
		home.findViewById(R.id.layout_my).performClick();
		MyActivity my = start(home, MyActivity.class);
		// The coupon text is filled in by a reply, so an empty value means the screen is not ready
		// yet.
		waitUntil(() -> ((TextView) my.findViewById(R.id.tvcoupon_value)).length() > 0);
		return my;
	}

	/** Builds the activity that {@code from} started last, once it is one of this class. */
	protected static <T extends Activity> T start(Activity from, Class<T> cls) {
		// The intent may be started only when a worker's reply runs, so wait for it before
		// consuming it.
		waitForStart(from, cls);
		// Consumes the newest started intent, so its extras reach the new activity.
		T a = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
		// Runs the work that the activity posted during setup.
		idle();
		return a;
	}

	/** Waits until the newest activity started (a worker thread's reply may start it) is of this class. */
	protected static void waitForStart(Activity from, Class<?> cls) {
		waitUntil(() -> {
			// Peeking does not consume the intent, so start can still take it afterwards.
			Intent i = shadowOf(from).peekNextStartedActivity();
			return i != null && cls.getName().equals(i.getComponent().getClassName());
		});
	}

	/** Runs the main looper until the condition holds (worker threads post their replies there). */
	protected static void waitUntil(Callable<Boolean> cond) {
		// Deadline of 15 seconds; once passed, the wait fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		try {
			// The condition is checked before each idle, so one that already holds only leads to
			// the final idle.
			while (!cond.call()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
				idle();
				// Sleeping gives worker threads time to post their replies.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Assertion failures, including the timeout, keep their type; other exceptions from
			// cond are wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Runs tasks posted while the condition became true.
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast and returns its text. */
	protected static String toast() {
		// Callers reset ShadowToast beforehand, or an older toast satisfies this wait.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible views under v, one line each. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Skips INVISIBLE and GONE views together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		// EditText and Button are TextViews, so they count too. The walk is depth-first: a layout
		// holding texts A and B gives "A\nB\n".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
