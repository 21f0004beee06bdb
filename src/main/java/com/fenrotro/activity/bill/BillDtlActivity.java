package com.fenrotro.activity.bill;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.BaseActivity;
import com.fenrotro.bean.Bag;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BillsListDao;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情：订单信息取自 OrderFragment 传来的 extras，包裹列表取自 trackOrderDtl。
 */
public class BillDtlActivity extends BaseActivity {
	public static final int QUERY_DATA = 2;
	private PullToRefreshListView lv_pull2refresh;
	private TextView txthint;
	private SimpleAdapter itemAdapter = null;
	private List<Map<String, String>> lrows;
	private BillsListDao orderDao;
	private ResultDesc result;
	private boolean dialogMark = true;

	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.bill_dtl);
		TextView topLeftBtn = (TextView) findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
		topLeftBtn.setOnClickListener(listener);
		TextView topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText(R.string.billdtl_title);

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
		lv_pull2refresh = (PullToRefreshListView) findViewById(R.id.lv_pull2refresh);
		initPullToRefreshListView();
	}

	private String extra(String key) {
		return KDCommon.getInstance().getStr(fbundle.getString(key));
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void getData() {
		super.getData();
		orderDao = new BillsListDao(this);
		lrows = new ArrayList<Map<String, String>>();
	}

	@Override
	protected void queryData() {
		super.queryData();
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.tle_loading));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.85f;
		window.setAttributes(lp);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogMark = false;
			}
		});
		dialog.show();

		final String udata = "{" + uparam_base + ",'orderid':'" + fbundle.getString("g_orderid") + "'}";
		new Thread() {
			@Override
			public void run() {
				result = orderDao.trackOrderDtl(udata);
				handler.sendEmptyMessage(QUERY_DATA);
				dialog.dismiss();
			}
		}.start();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.topLeftBtn) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QUERY_DATA) {
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				if (result.isSuccess()) {
					lrows.clear();
					for (Bag bag : (List<Bag>) result.getData_two()) {
						Map<String, String> row = new HashMap<String, String>();
						row.put("title", bag.getCc() + "  " + KDCommon.getInstance().getStr(bag.getTraffic_co_name()));
						row.put("dtl", getString(R.string.billdtl_bag_row,
								KDCommon.getInstance().getStr(bag.getCc_status()),
								KDCommon.getInstance().getStr(bag.getWeight(), "0")));
						lrows.add(row);
					}
				} else {
					Toast.makeText(BillDtlActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				txthint.setText(getString(R.string.billdtl_bags, lrows.size() + ""));
				if (itemAdapter == null) {
					itemAdapter = new SimpleAdapter(BillDtlActivity.this, lrows,
							android.R.layout.simple_list_item_2,
							new String[] { "title", "dtl" },
							new int[] { android.R.id.text1, android.R.id.text2 });
					lv_pull2refresh.setAdapter(itemAdapter);
				} else {
					itemAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private void initPullToRefreshListView() {
		lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));
		startLabels.setRefreshingLabel(getString(R.string.loading));
		startLabels.setReleaseLabel(getString(R.string.release_to_load));
		ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));
		endLabels.setRefreshingLabel(getString(R.string.loading));
		endLabels.setReleaseLabel(getString(R.string.release_to_load));
		lv_pull2refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData();
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}
		});
		View footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.express_result_footer, null);
		lv_pull2refresh.getRefreshableView().addFooterView(footer, null, false);
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String v) {
			lv_pull2refresh.onRefreshComplete();
		}
	}
}
