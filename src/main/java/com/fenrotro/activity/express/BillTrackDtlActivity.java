package com.fenrotro.activity.express;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.Track;
import com.fenrotro.dao.BillsListDao;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流跟踪：g_orderid 的跟踪记录。离开时带回最新一条记录（WlcxFragment.reFreshItem 读取）。
 */
public class BillTrackDtlActivity extends BaseActivity {
	public static final int QUERY_DATA = 2;
	private PullToRefreshListView lv_pull2refresh;
	private TextView txt_track_co;
	private TextView txt_track_cc;
	private SimpleAdapter itemAdapter = null;
	private List<Map<String, String>> lrows;
	private BillsListDao orderDao;
	private ResultDesc result;
	private Bill bill = null;
	private Track lastTrack = null;
	private boolean dialogMark = true;

	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.bill_track_dtl);
		TextView topLeftBtn = (TextView) findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
		topLeftBtn.setOnClickListener(listener);
		TextView topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText(R.string.trackdtl_title);

		txt_track_co = (TextView) findViewById(R.id.txt_track_co);
		txt_track_cc = (TextView) findViewById(R.id.txt_track_cc);
		lv_pull2refresh = (PullToRefreshListView) findViewById(R.id.lv_pull2refresh);
		initPullToRefreshListView();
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
				result = orderDao.trackDtl(udata);
				handler.sendEmptyMessage(QUERY_DATA);
				dialog.dismiss();
			}
		}.start();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.topLeftBtn) {
				backResult();
			}
		}
	};

	@Override
	public void onBackPressed() {
		backResult();
	}

	/**
	 * 带回运单的物流公司、单号和最新一条跟踪记录；还没取到运单时不带回
	 */
	private void backResult() {
		if (bill == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("g_orderid", fbundle.getString("g_orderid"));
			bundle.putString("g_coname", bill.getCo_name());
			bundle.putString("g_cc", bill.getCc());
			bundle.putString("g_optat", lastTrack == null ? bill.getOpt_at() : lastTrack.getOpt_at());
			bundle.putString("g_optcontent", lastTrack == null ? bill.getOpt_content() : lastTrack.getOpt_content());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QUERY_DATA) {
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				if (result.isSuccess()) {
					bill = (Bill) result.getData();
					lastTrack = null;
					lrows.clear();
					for (Track track : (List<Track>) result.getData_two()) {
						// 时间格式 yyyy-MM-dd HH:mm:ss，按字符串比较取最新
						if (lastTrack == null || track.getOpt_at().compareTo(lastTrack.getOpt_at()) > 0) {
							lastTrack = track;
						}
						Map<String, String> row = new HashMap<String, String>();
						row.put("at", track.getOpt_at());
						row.put("content", track.getOpt_content());
						lrows.add(row);
					}
					if (bill != null) {
						txt_track_co.setText(getString(R.string.trackdtl_co, KDCommon.getInstance().getStr(bill.getCo_name())));
						txt_track_cc.setText(getString(R.string.trackdtl_cc, KDCommon.getInstance().getStr(bill.getCc())));
					}
				} else {
					Toast.makeText(BillTrackDtlActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				if (itemAdapter == null) {
					itemAdapter = new SimpleAdapter(BillTrackDtlActivity.this, lrows,
							android.R.layout.simple_list_item_2,
							new String[] { "content", "at" },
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
