/*
 * Tests the feedback screen reached from the My page. A reply posted for the user through
 * StubServer is listed. Empty text is refused on the device, while blank text is sent and refused
 * by the server. Posted text appears above the earlier reply under the account name. rows renders
 * every row and strips their timestamps so whole lists can be compared exactly.
 */
package com.fenrotro.activity.more;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyActivity;
import com.fenrotro.stub.StubServer;
import com.fenrotro.util.SysCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListFeeBacksActivityTest extends AppTestBase {

	/** The feedback rows as shown: name, time and text of each. */
	private static String rows(ListView lv) {
		// The HeaderViewListAdapter is unwrapped so only the feedback rows are rendered, without
		// the header views.
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++) sb.append(texts(ad.getView(i, null, lv))).append('|');
		// Each row's date-time line (four-digit year, month, day, then hours, minutes and seconds)
		// is removed because it changes every run, leaving name and text.
		return sb.toString().replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n", "");
	}

	@Test
	public void listsFeedbackAndPostsNewTextRefusingEmptyAndBlankText() {
		MyActivity my = openMy();
		StubServer.replyFeedback(SysCache.getInstance().getUid(), "您好,请问有什么可以帮您");
		// the My page's 意见反馈 row
		my.findViewById(R.id.shap_feeback).performClick();
		ListFeeBacksActivity a = start(my, ListFeeBacksActivity.class);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// The reply loads asynchronously, so the test waits until at least one row renders.
		waitUntil(() -> rows(lv).length() > 0);
		assertEquals("客服\n您好,请问有什么可以帮您\n|", rows(lv));

		EditText edt = a.findViewById(R.id.edt_feeback);
		a.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// blank text passes the app's check; the server's refusal is shown
		edt.setText("  ");
		ShadowToast.reset();
		a.findViewById(R.id.btnCommit).performClick();
		assertEquals("请输入内容", toast());

		edt.setText("包裹什么时候到? it's urgent");
		a.findViewById(R.id.btnCommit).performClick();
		// The input is cleared after a successful post, which marks the list as reloaded.
		waitUntil(() -> edt.getText().length() == 0);
		// The new entry is listed before the older reply, and its question mark and apostrophe
		// come back unchanged.
		assertEquals(account + "\n包裹什么时候到? it's urgent\n|客服\n您好,请问有什么可以帮您\n|", rows(lv));
	}
}
