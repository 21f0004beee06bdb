/*
 * Opens the contact screen from the drawer and checks that each contact entry shows its label with
 * its value on the next line.
 */
package com.fenrotro.activity.more;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;

public class ListCoLinksActivityTest extends AppTestBase {

	@Test
	public void listsTheContactEntries() {
		HomeActivity home = signIn();
		home.showLeftMenu();
		home.findViewById(R.id.layout_contactus).performClick();
		ListCoLinksActivity a = start(home, ListCoLinksActivity.class);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_pull2refresh)).getRefreshableView();
		// The entries load asynchronously; more than two adapter items is taken as the load having
		// finished.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		// Builds every row view so texts reads all the entries, not only those already laid out.
		shadowOf(lv).populateItems();
		String shown = texts(lv);
		// The label and value are joined by a newline, so each check proves they are adjacent and
		// in that order.
		assertTrue(shown, shown.contains("客服电话\n0755-88886666"));
		assertTrue(shown, shown.contains("客服邮箱\nservice@parcelhub.example"));
		assertTrue(shown, shown.contains("工作时间\n周一至周六 9:00-18:00"));
	}
}
