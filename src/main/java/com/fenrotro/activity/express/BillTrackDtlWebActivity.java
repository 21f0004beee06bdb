/*
 * Shows the tracking page in WebCommonActivity. It copies the caller's g_url into the URL key and
 * sets the tracking title before the base class reads them.
 */
package com.fenrotro.activity.express;

import com.fenrotro.activity.WebCommonActivity;
import com.teldavio.jyjyhk.R;

/**
 * 网页方式查看物流跟踪：WebCommonActivity 读 url，调用方传的是 g_url。
 */
public class BillTrackDtlWebActivity extends WebCommonActivity {

	@Override
	protected void initData() {
		fbundle.putString(URL, fbundle.getString("g_url"));
		fbundle.putString(TITLE, getString(R.string.trackdtl_title));
		super.initData();
	}
}
