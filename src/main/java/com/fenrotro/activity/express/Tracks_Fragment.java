/*
 * Shows bills returned by BillsListDao.trackbags in a pull-to-refresh list, and opens either a
 * tracking detail screen or an image web page for a chosen bill. queryData runs the DAO call on a
 * worker thread behind a cancellable progress dialog, stores the ResultDesc in result, and posts
 * message 2. handler then refills lobj, saves the image base URL from the result's third data
 * slot, rebuilds the adapter and updates the count header. Both row taps and the adapter's click
 * callback look up a Bill in lobj and start activities for result. Any RESULT_OK return starts a
 * new query.
 */
package com.fenrotro.activity.express;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.WebCommonActivity;
import com.fenrotro.activity.main.Base_Fragment;
import com.fenrotro.adapter.TrackBagscxAdapter;
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BillsListDao;
import com.fenrotro.util.SysCache;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the callback that each TrackBagscxAdapter row uses for taps on its right-hand and image
 * areas.
 */
public class Tracks_Fragment extends Base_Fragment implements
		TrackBagscxAdapter.OnBillcxItemRightCallback {

	private static final int FRM_PAY = 5;

	private static final int NEXT_SELBAG = 51;
	private static final int OPEN_DTL = 52;

	private static final int ITEM_TRACK = 531;
	private static final int ITEM_IMG = 532;
	/**
	 * Static, so all instances share one DAO, and each getData call replaces it.
	 */
	private static BillsListDao itemDao;
	/**
	 * Refilled in place by handler; click and onItemClick index into it directly.
	 */
	private List<Bill> lobj;
	private TrackBagscxAdapter itemAdapter = null;
	private ResultDesc result;
	private PullToRefreshListView lv_pull2refresh;
	private TextView txthint;

	private Integer g_itemindex = 0;

	/**
	 * Set to false when the progress dialog is cancelled, so handler skips the next result once
	 * and sets it back to true.
	 */
	private boolean dialogMark = true;
	/** 图片网络路径参数 */
	private String k_www_appimg = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Sets the pull, refreshing and release texts for the top header (proxy true, false) and the
	 * bottom footer (proxy false, true).
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(
				true, false);
		if (startLabels == null) {
			System.out.println("error");
		}
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));
		startLabels.setRefreshingLabel(getString(R.string.loading));
		startLabels.setReleaseLabel(getString(R.string.release_to_load));
		ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));
		endLabels.setRefreshingLabel(getString(R.string.loading));
		endLabels.setReleaseLabel(getString(R.string.release_to_load));
	}

	private void initPullToRefreshListView() {
		lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新提示
		initIndicator();
		// 设置刷新监听器
		lv_pull2refresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Starts the real reload; GetDataTask only ends the pull indicator after
						// about 100 ms.
						queryData();
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling up loads nothing and only ends the indicator.
						new GetDataTask().execute();

					}
				});
		lv_pull2refresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						// 列表首项为下拉刷新头部，数据下标需减一
						Bill bill = lobj.get(i - 1);
						doviewItem(bill);
					}
				});
		lv_pull2refresh.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return false;
					}
				});
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = mInflater.inflate(R.layout.express_result_footer, null);
		// The footer is added as non-selectable.
		lv_pull2refresh.getRefreshableView().addFooterView(footer, null, false);
	}

	/**
	 * The resource text uses the token pers as its placeholder; it is turned into %s and then
	 * filled with the row count. For example, "Total pers" with 3 bills becomes "Total 3".
	 */
	public void refreshTopTitle() {
		String fms = getResources().getString(R.string.h_cnt_packbill);
		String s = fms.replaceAll("pers", "%s");
		String temp = String.format(s, "" + lobj.size());
		txthint.setText(temp);
	}

	@Override
	protected View initData(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.tracks_list, null);

		TextView tvMenu = ((TextView) view.findViewById(R.id.topLeftBtn));
		tvMenu.setBackgroundResource(R.drawable.nav_menu);
		// topLeftBtn is the only view given this listener in the code shown, so only the menu case
		// fires here.
		tvMenu.setOnClickListener(listener);
		((TextView) view.findViewById(R.id.topTitle))
				.setText(R.string.tbs_logistics);
		view.findViewById(R.id.topRightBtn)
				.setVisibility(View.GONE);

		lv_pull2refresh = (PullToRefreshListView) view
				.findViewById(R.id.lv_pull2refresh);
		// 初始化下拉刷新
		initPullToRefreshListView();

		// handler's refreshTopTitle needs this view, so this lookup must happen before any query
		// result arrives.
		txthint = (TextView) view.findViewById(R.id.txthint);
		return view;
	}

	/** 加载数据 */
	@Override
	protected void getData() {
		super.getData();

		// Creates the list that handler and the click paths index into, before any query runs.
		itemDao = new BillsListDao(getActivity());
		lobj = new ArrayList<Bill>();
	}

	// 查询数据
	@Override
	protected void queryData() {

		super.queryData();

		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		progressDialog.setCanceledOnTouchOutside(false);
		// 设置Dialog的窗体的透明度
		Window window = progressDialog.getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		// 设置透明度为0.85
		params.alpha = (float) 0.85;
		window.setAttributes(params);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark = false;
			}
		});
		progressDialog.show();
		// Adds 'qtype':'1' to the base parameters for this query.
		final String udata_info = "{" + uparam_base + ",'qtype':'1'}";
		new Thread() {
			public void run() {
				result = itemDao.trackbags(udata_info);
				// The message code 2 must match the case in handler.
				handler.sendEmptyMessage(2);
				progressDialog.dismiss();
			}
		}.start();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add:
				BagsInput();
				break;
			case R.id.topLeftBtn:
				showLeftMenu();
				break;
			case R.id.topRightBtn:
				Order_One_SelBags();
				break;
			default:
				break;
			}
		}
	};

	private void BagsInput() {
	}

	private void Order_One_SelBags() {
	}

	// 绑定数据源
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The screen was left while the query ran.
			if (getActivity() == null) return;
			switch (msg.what) {
			case 2:
				if (!dialogMark) {
					dialogMark = true;
					break;
				}
				// On failure the old rows stay and the DAO's description is shown; k_www_appimg
				// keeps its previous value.
				if (result.isSuccess()) {
					lobj.clear();
					lobj.addAll((List<Bill>) result.getData());
					// The third data slot is read as a string map; the image base URL comes from
					// its k_www_appimg key.
					HashMap<String, String> dat = (HashMap<String, String>) result.getData_three();
					k_www_appimg = dat.get("k_www_appimg");
					
				} else {
					Toast.makeText(getActivity(), result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
				// A new adapter is built and set after every reply, success or not, with this
				// fragment as the row click callback.
				itemAdapter = new TrackBagscxAdapter(getActivity(), lobj,
						R.layout.layout_item_express,Tracks_Fragment.this);
				lv_pull2refresh.setAdapter(itemAdapter);
				refreshTopTitle();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both detail screens and the image page are started for result. Any RESULT_OK return
		// reloads the list, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			queryData();
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and hides the refresh header or footer.
			lv_pull2refresh.onRefreshComplete();
		}
	}

	private void doviewItem(Bill bill) {
		// 判断是否以网页方式查看轨迹
		String flag = bill.getB_web();
		// Only a b_web value of exactly "1" picks the web view; null or any other value opens
		// BillTrackDtlActivity.
		if (flag!=null&&"1".equals(flag)) {
			Intent intent = new Intent(getActivity(),
					BillTrackDtlWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("g_orderid", bill.getId());
			// The URL carries the employee uid, the bill id, and the current time in milliseconds,
			// so each opened URL differs.
			String g_url = "https://track.example:8080/phoneTrackDtlWeb.action"
					+ "?uid="
					+ employee.getUid()
					+ "&oid="
					+ bill.getId()
					+ "&temp="
					+ System.currentTimeMillis();
			bundle.putString("g_url", g_url);
			intent.putExtras(bundle);
			startActivityForResult(intent, ITEM_TRACK);
		} else {
			Intent intent = new Intent(getActivity(),
					BillTrackDtlActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("g_orderid", bill.getId());
			intent.putExtras(bundle);
			startActivityForResult(intent, ITEM_TRACK);
		}
	}

	@Override
	public void click(View v) {
		// The adapter must put this row's Integer index in lobj into the view's tag; it is used
		// as-is, with no header offset.
		int position = (Integer) v.getTag();
		Bill bill = lobj.get(position);
		switch (v.getId()) {
		case R.id.layout_right:
			doviewItem(bill);
			break;
		case R.id.layout_img:
			Intent intent = new Intent(getActivity(),
					WebCommonActivity.class);
			Bundle bundle = new Bundle();
			// The page URL is the stored base, then a fixed path, the cached uid, and the bill id
			// with .html. The base is an empty string until a query has succeeded.
			String g_url=k_www_appimg+"ur/ncojiyunfimgapp/"+SysCache.getInstance().getUid()+"/"+bill.getId()+".html";
			bundle.putString("url",g_url);
			bundle.putString("title", bill.getCc());
			intent.putExtras(bundle);
			// The bill's getCc value is passed as the page title.
			startActivityForResult(intent,ITEM_IMG);
			break;
		default:
			break;
		}
	}

}
