package com.fenrotro.activity.more;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenrotro.AppTestBase;
import com.fenrotro.OrderFixture;
import com.fenrotro.activity.main.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldavio.jyjyhk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListCoNewsActivityTest extends AppTestBase {

	@Test
	public void showsTheCompanyNewsUnderItsTitleBar() {
		HomeActivity home = signIn();
		// the My page's shap_news builds this intent (no row of any layout carries that id)
		ListCoNewsActivity a = Robolectric.buildActivity(ListCoNewsActivity.class,
				new Intent(home, ListCoNewsActivity.class)).setup().get();
		PullToRefreshListView news = (PullToRefreshListView) a.findViewById(R.id.layout_fragment)
				.findViewById(R.id.lv_pull2refresh);
		waitUntil(() -> OrderFixture.rows(news).size() == 3);
		shadowOf(news.getRefreshableView()).populateItems();
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("公司新闻"));
		assertTrue(shown, shown.contains("新增马来西亚线路\n顺丰与EMS均可发往马来西亚。\n2024-02-15"));
		assertTrue(shown, shown.contains("集运服务上线\n集运服务正式上线,欢迎使用。\n2024-01-02"));
	}
}
