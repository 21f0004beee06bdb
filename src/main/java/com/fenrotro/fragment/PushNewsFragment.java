/*
 * Shows pushed news in a pull-to-refresh list, fetched on a worker thread through the user-info
 * DAO for this device's token. A resume or a pull-down runs queryData, which calls the base class,
 * shows a cancellable progress dialog and sends uparam_base plus the device token. The worker
 * thread stores the reply in result and posts message 2. The handler skips one reply after a
 * cancel, then refills lnews in place and either creates the adapter around it or notifies the
 * existing one. Tapping a row does nothing.
 */
package com.fenrotro.fragment;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.MyApplication;
import com.fenrotro.activity.bill.SiteNews_Fragment;
import com.fenrotro.adapter.TrackPushNewsAdapter;
import com.fenrotro.bean.CoNews;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.List;

public class PushNewsFragment extends BaseNewsFragment {

	private PullToRefreshListView lv_pull2refresh;
	/**
	 * The handler clears and refills this list instead of replacing it, so an adapter built around
	 * it sees new data after notifyDataSetChanged.
	 */
	private List<CoNews> lnews;
	/**
	 * Created by the first handled reply; initData attaches it to each newly built view.
	 */
	private TrackPushNewsAdapter conewsadapter;
	private static MgrUInfoDao resultDao;
	LayoutInflater localLayoutInflater;

	private ResultDesc result;
	/**
	 * Cleared by the dialog's cancel listener; the handler then discards one reply and sets it
	 * back to true.
	 */
	private boolean dialogMark = true;

	private void initpull2fresh() {

		lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);// 初始化下拉刷新按钮
		initIndicator();
		lv_pull2refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reloads through queryData while GetDataTask ends the animation about 100 ms
				// later, whatever the state of the reply.
				queryData();
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}
		});

		// The listener body is empty, so row taps have no effect.
		lv_pull2refresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});

		// /设置页脚
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = layoutInflater.inflate(
				R.layout.express_result_footer, null);
		// Added with isSelectable false, so the footer gets no item clicks.
		lv_pull2refresh.getRefreshableView().addFooterView(footerView, null,
				false);
	}

	/**
	 * 下拉刷新初始化
	 */
	private void initIndicator() {
		// (true, false) targets the pull-down header's labels and (false, true) the pull-up
		// footer's.
		ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(
				true, false);

		if (startLabels == null) {
			System.out.println("error");
		}
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));
		startLabels.setRefreshingLabel(getString(R.string.loading));
		startLabels.setReleaseLabel(getString(R.string.release_to_load));
		ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.release_to_load));// 释放触发刷新值
	}

	/**
	 * Runs from onCreateView; on first creation conewsadapter is still null, so the list has no
	 * adapter until a reply is handled.
	 */
	protected void initData(View v) {
		lv_pull2refresh = (PullToRefreshListView) v
				.findViewById(R.id.lv_pull2refresh);

		// 初始化下拉刷新
		initpull2fresh();
		// A view made again on a later visit gets the adapter the first reply created.
		lv_pull2refresh.setAdapter(conewsadapter);
	}

	/**
	 * Runs the base class first, then creates the DAO and a fresh empty lnews; it rebuilds the
	 * adapter around the new list only when an adapter already exists.
	 */
	protected void getData() {
		super.getData();

		resultDao = new MgrUInfoDao(getActivity());
		lnews = new ArrayList<CoNews>();
		if (conewsadapter != null) {
			conewsadapter = new TrackPushNewsAdapter(getActivity(), lnews,
					R.layout.layout_pushnews_list_item);
			lv_pull2refresh.setAdapter(conewsadapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_copushnews, container, false);
		initData(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks push news as the current tab in SiteNews_Fragment's static tag, then reloads.
		SiteNews_Fragment.curFragmentTag = getString(R.string.func_pushnews);
		queryData();
	}

	@Override
	protected void queryData() {
		// The base class's queryData runs first, then this adds its own dialog and request.
		super.queryData();
		final ProgressDialog dialog = new ProgressDialog(getActivity());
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
			public void onCancel(DialogInterface dialog) {

				dialogMark = false;

			}
		});
		dialog.show();

		// Adds the device token from the application object as a quoted utoken pair; for a token T
		// the body becomes {uparam_base,'utoken':'T'}.
		String param = "'utoken':'"+ ((MyApplication)getActivity().getApplication()).getDevice_token()+ "'";
		final String udata = "{" + uparam_base + "," + param + "}";

		new Thread() {
			public void run() {

				result = resultDao.trackpushnews(udata);

				// Code 2 is the only value handleMessage acts on; any other code is ignored.
				handler.sendEmptyMessage(2);

				dialog.dismiss();
			}
		}.start(); // 开启新线程。

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the base class; no request code is handled here.
		super.onActivityResult(requestCode, resultCode, data);

	}

	// 下拉刷新开启异步线程
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		// 后台处理部分
		@Override
		protected String doInBackground(Void... params) {

			// Simulates a background job.
			try {
				// Waits 100 ms and returns an ignored empty string, so onRefreshComplete then runs
				// on the main thread.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Call onRefreshComplete when the list has been refreshed.
			lv_pull2refresh.onRefreshComplete();
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {

				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				// The screen was left while the query ran.
				if (getActivity() == null) return;

				// Cleared before success is checked, so a failed reply leaves an empty list along
				// with the toast.
				lnews.clear();

				if (result.isSuccess()) {

					lnews.addAll((List<CoNews>) result.getData());

				} else {
					Toast.makeText(getActivity(), result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}

				// The first reply builds the adapter around lnews; later replies only notify,
				// because lnews is the same list refilled in place.
				if (conewsadapter == null) {
					conewsadapter = new TrackPushNewsAdapter(getActivity(),
							lnews, R.layout.layout_pushnews_list_item);
					lv_pull2refresh.setAdapter(conewsadapter);
				} else {
					conewsadapter.notifyDataSetChanged();
				}

			}
		}
	};

}
