/*
 * Opens the company news screen from the My page. It checks the title bar and that the news list,
 * placed in the screen's fragment container, shows each item's title, text and date in that order.
 */
package com.fenrotro.activity.more;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.fenrotro.AppTestBase;
import com.fenrotro.activity.MyActivity;
import com.fenrotro.OrderFixture;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;

public class ListCoNewsActivityTest extends AppTestBase {

	@Test
	public void showsTheCompanyNewsUnderItsTitleBar() {
		// the My page's 公司新闻 row
		MyActivity my = openMy();
		my.findViewById(R.id.shap_news).performClick();
		ListCoNewsActivity a = start(my, ListCoNewsActivity.class);
		// The list sits under layout_fragment, so it is looked up inside that container.
		PullToRefreshListView news = (PullToRefreshListView) a.findViewById(R.id.layout_fragment)
				.findViewById(R.id.lv_pull2refresh);
		// Three rows from OrderFixture.rows is taken as the load having finished; the exact news
		// lines are then checked on the built rows.
		waitUntil(() -> OrderFixture.rows(news).size() == 3);
		shadowOf(news.getRefreshableView()).populateItems();
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("公司新闻"));
		assertTrue(shown, shown.contains("新增马来西亚线路\n顺丰与EMS均可发往马来西亚。\n2024-02-15"));
		assertTrue(shown, shown.contains("集运服务上线\n集运服务正式上线,欢迎使用。\n2024-01-02"));
	}
}
