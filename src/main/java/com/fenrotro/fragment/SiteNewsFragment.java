/*
 * Shows site news entries in a pull-to-refresh list that is reloaded on every resume and on each
 * pull-down. initData inflates the layout, sets up the refresh modes and labels, and binds
 * conewsadapter, which getData creates over lnews. queryData shows a cancellable progress dialog,
 * fetches the news on a worker thread into the result field, and posts message 2. The handler then
 * refills lnews in place so the adapter sees the change. dialogMark is shared by the dialog's
 * cancel listener and the handler, so a cancelled load's result is dropped.
 */
package com.fenrotro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.fenrotro.activity.bill.SiteNews_Fragment;
import com.fenrotro.adapter.TrackBagsorderAdapter;
import com.fenrotro.adapter.TrackCoNewsAdapter;
import com.fenrotro.bean.CoNews;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点消息fragment
 * 
 */
public class SiteNewsFragment extends BaseNewsFragment implements
		TrackBagsorderAdapter.OnItemRightCallback {
	/**
	 * 短暂延时后结束刷新状态的异步任务
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * Waits about 100 ms off the main thread; an interrupt only ends the wait early, and the
		 * returned string is ignored.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return "";
		}

		/**
		 * Runs on the main thread and clears the refresh indicator whether or not queryData has
		 * delivered data yet.
		 */
		@Override
		protected void onPostExecute(String result) {
			lv_pull2refresh.onRefreshComplete();
		}

	}
	
	LayoutInflater localLayoutInflater;
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}

	};
	/**
	 * Static, so it is shared by every instance and replaced each time getData runs.
	 */
	private static MgrUInfoDao resultDao;
	private TrackCoNewsAdapter conewsadapter;
	/**
	 * Written by the worker thread in queryData and read by the handler once message 2 arrives.
	 */
	private ResultDesc result;
	private List<CoNews> lnews;//消息列表
	/**
	 * True means the next message 2 is applied; cancelling the dialog sets it false so that one
	 * result is skipped and the flag restored.
	 */
	private boolean dialogMark = true;
	private PullToRefreshListView lv_pull2refresh;
 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this tab as current in a static field of SiteNews_Fragment before reloading.
		SiteNews_Fragment.curFragmentTag=getString(R.string.func_sitenews);
		this.queryData();		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initpull2fresh() {
		// Both pull directions are enabled, but only pull-down reloads data; pull-up just ends the
		// refresh state.
		this.lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);

		this.initIndicator();

		this.lv_pull2refresh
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
						// The query and GetDataTask run independently, so the indicator clears
						// after about 100 ms while the progress dialog covers the rest of the
						// wait.
						queryData();
						// Do work to refresh the list here.
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new GetDataTask().execute();
					}
				});

		this.lv_pull2refresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
					}
				});

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View footerView = inflater.inflate(R.layout.express_result_footer,
				null);
		// Passing false makes the footer non-selectable.
		this.lv_pull2refresh.getRefreshableView().addFooterView(footerView, null,
				false);
		
	}
	
	private void initIndicator() {
		// The flags (true, false) address only the pull-down header layouts; (false, true) below
		// addresses the pull-up footer layouts.
		ILoadingLayout startLabels = this.lv_pull2refresh.getLoadingLayoutProxy(
				true, false);
		if(startLabels==null){
			System.out.println("error");
		}
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));
		startLabels.setRefreshingLabel(getString(R.string.loading));
		startLabels.setReleaseLabel(getString(R.string.release_to_load));

		ILoadingLayout endLabels = this.lv_pull2refresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));
		endLabels.setRefreshingLabel(getString(R.string.loading));
		endLabels.setReleaseLabel(getString(R.string.release_to_load));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void click(View view) {

	}

	@Override
	protected View initData(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_cositenews, container,
				false);
		this.lv_pull2refresh = (PullToRefreshListView) view
				.findViewById(R.id.lv_pull2refresh);
		this.initpull2fresh();
		// If conewsadapter is still null here, the handler creates and binds one when data first
		// arrives.
		this.lv_pull2refresh.setAdapter(conewsadapter);
		return view;
	}

	@Override
	protected void getData() {
		resultDao = new MgrUInfoDao(getActivity());
		// The adapter keeps this same list instance, which is why the handler clears and refills
		// lnews rather than replacing it.
		lnews = new ArrayList<CoNews>();	
		conewsadapter = new TrackCoNewsAdapter(getActivity(), lnews,R.layout.layout_conews_list_item);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// After a cancel, this result is discarded and the flag reset, so only the next
				// query's data is shown.
				if(!dialogMark)
					dialogMark=true;
				else if (getActivity() != null) // null once the screen was left while the query ran
				{
					// 动态记录数据
					lnews.clear();//消息列表
					// On failure the list stays empty (zero rows) and the description is shown as
					// a toast.
					if (result.isSuccess()) {						
						lnews.addAll((List<CoNews>)result.getData());
					}else{
						Toast.makeText(getActivity(), result.getDesc(),
								Toast.LENGTH_SHORT).show();
					}
					if (conewsadapter == null) {
						conewsadapter = new TrackCoNewsAdapter(getActivity(), lnews,R.layout.layout_conews_list_item);						 
						lv_pull2refresh.setAdapter(conewsadapter);
					} else {
						conewsadapter.notifyDataSetChanged();

					}
				}
			}
		}
	};

	@Override
	protected void queryData() {
		// The dialog can be closed with the back key, which triggers the cancel listener, but not
		// by touching outside it.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lParams = window.getAttributes();
		// An alpha of 0.85 makes the dialog window slightly translucent.
		lParams.alpha = 0.85f;
		window.setAttributes(lParams);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark=false;
			}
		});
		progressDialog.show();
		
		// Wraps the inherited base parameters in braces; no extra fields are added for this query.
		final String udata="{"+uparam_base+"}";
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Blocking call, kept off the main thread.
				result =resultDao.trackconews(udata);		
				// Message code 2 is the only one the handler acts on.
				handler.sendEmptyMessage(2);
				// The dialog is dismissed after the message is queued, whether or not the user
				// cancelled it.
				progressDialog.dismiss();
			}
		};
		thread.start();		
	}
}
