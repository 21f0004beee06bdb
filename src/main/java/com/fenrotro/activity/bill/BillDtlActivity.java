/*
 * Order detail screen built on SimpleListActivity. initData fills the header lines from the extras
 * passed in. The inherited query sends g_orderid to trackOrderDtl. Each Bag in the result's
 * getData_two becomes one two-line row, and shown writes the parcel count into txthint.
 */
package com.fenrotro.activity.bill;

import android.widget.TextView;

import com.fenrotro.activity.SimpleListActivity;
import com.fenrotro.bean.Bag;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BillsListDao;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

import java.util.List;
import java.util.Map;

/**
 * 订单详情：订单信息取自 OrderFragment 传来的 extras，包裹列表取自 trackOrderDtl。
 */
public class BillDtlActivity extends SimpleListActivity {
	private TextView txthint;
	private BillsListDao orderDao;

	@Override
	protected void initData() {
		// super.initData() runs setContentView(layoutId()) first, so the findViewById calls below
		// find bill_dtl's views.
		super.initData();
		setText(R.id.txt_dtl_orderid, getString(R.string.billdtl_orderid, extra("g_orderid")));
		setText(R.id.txt_dtl_co, getString(R.string.billdtl_co, extra("g_co"), extra("g_cc")));
		setText(R.id.txt_dtl_status, getString(R.string.billdtl_status, extra("g_status")));
		setText(R.id.txt_dtl_weight, getString(R.string.billdtl_weight, extra("g_piece"),
				extra("g_weight"), extra("g_weight_bill")));
		setText(R.id.txt_dtl_fee, getString(R.string.billdtl_fee, extra("g_fee_bill")));
		setText(R.id.txt_dtl_acc, getString(R.string.billdtl_acc, extra("g_acc_man"),
				extra("g_acc_phone"), extra("g_acc_addr")));
		setText(R.id.txt_dtl_at, getString(R.string.billdtl_at, extra("g_acc_at")));
		setText(R.id.txt_dtl_rem, getString(R.string.billdtl_rem, extra("g_rem")));

		txthint = (TextView) findViewById(R.id.txthint);
	}

	private String extra(String key) {
		// Every header value goes through getStr before it is formatted.
		return KDCommon.getInstance().getStr(fbundle.getString(key));
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void getData() {
		super.getData();
		// getData runs before BaseActivity calls queryData, so orderDao exists by the time query()
		// runs on the worker thread.
		orderDao = new BillsListDao(this);
	}

	@Override
	protected int layoutId() {
		return R.layout.bill_dtl;
	}

	@Override
	protected int titleId() {
		return R.string.billdtl_title;
	}

	@Override
	protected String udata() {
		// g_orderid is inserted raw: "123" gives {base,'orderid':'123'}, and a missing extra is
		// concatenated as the text null.
		return "{" + uparam_base + ",'orderid':'" + fbundle.getString("g_orderid") + "'}";
	}

	@Override
	protected ResultDesc query(String udata_info) {
		return orderDao.trackOrderDtl(udata_info);
	}

	@Override
	protected List<?> items(ResultDesc result) {
		// The parcel list comes from getData_two, not from the default getData.
		return (List<?>) result.getData_two();
	}

	@Override
	protected void row(Object item, Map<String, String> row) {
		Bag bag = (Bag) item;
		// A parcel A1 with carrier X gives "A1  X", joined by two spaces.
		row.put("text1", bag.getCc() + "  " + KDCommon.getInstance().getStr(bag.getTraffic_co_name()));
		row.put("text2", getString(R.string.billdtl_bag_row,
				KDCommon.getInstance().getStr(bag.getCc_status()),
				KDCommon.getInstance().getStr(bag.getWeight(), "0")));
	}

	@Override
	protected void shown(int rows) {
		// rows is lrows.size() after the handler ran; after a failed query it is the previous
		// count.
		txthint.setText(getString(R.string.billdtl_bags, rows + ""));
	}
}
