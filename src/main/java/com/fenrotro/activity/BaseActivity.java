/*
 * Base for the app's screens: onCreate fills the shared fields from the intent extras, the
 * application object and SysCache, then calls the hooks initData, getData and queryData in that
 * order. Subclasses inflate their layout in initData, build their lists and DAOs in getData and
 * start loading in queryData. Two helpers are shared by every screen: showProgress, a cancellable
 * progress dialog, and initPullToRefresh, which sets up a pull-to-refresh list. On that list, a
 * pull at either end is ended by GetDataTask about 100 ms later.
 */
package com.fenrotro.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.util.SysCache;
import com.teldavio.jyjyhk.R;

/**
 * Base of the app's screens. onCreate fills the shared fields, then runs initData, getData and
 * queryData in that order; subclasses call setContentView in initData.
 */
public class BaseActivity extends FragmentActivity {

	protected Bundle fbundle;// 传入参数
	protected EmployeeInfo employee;// 登录用户
	protected String uparam_base;// 请求基本参数
	protected String fapp_name_short;// 应用简称
	protected boolean b_public = false;
	protected ProgressDialog queryDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before fbundle, employee and the other fields are filled, so an override here sees
		// them still null.
		initb_public();
		fbundle = getIntent().getExtras();
		// getExtras returns null when the intent carried no extras; an empty Bundle lets
		// subclasses call fbundle.getString freely and get null for missing keys.
		if (fbundle == null) {
			fbundle = new Bundle();
		}
		employee = ((MyApplication) getApplication()).getEmployee();
		uparam_base = SysCache.getInstance().parame_base();
		fapp_name_short = getString(R.string.app_name_short);

		// The order matters: initData creates the views, getData creates the lists and DAOs, and
		// queryData uses both.
		initData();
		getData();
		queryData();
	}

	public void initb_public() {
	}

	/** 初始化界面 */
	protected void initData() {
	}

	/** 初始化数据 */
	protected void getData() {
	}

	/** 查询数据 */
	protected void queryData() {
	}

	protected void releaseData() {
	}

	/** 提交数据 */
	protected void CommitData() {
	}

	/** 弹出进度框：可取消（取消时调用 onCancel），点外部不取消，半透明 */
	protected ProgressDialog showProgress(int msgid, DialogInterface.OnCancelListener onCancel) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(msgid));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Alpha 0.85 makes the dialog window slightly see-through.
		lp.alpha = 0.85f;
		window.setAttributes(lp);
		// Because outside touches do not cancel, this listener fires only on a back press;
		// dismiss() from a worker thread does not call it.
		dialog.setOnCancelListener(onCancel);
		dialog.show();
		return dialog;
	}

	/** 下拉刷新列表：两端可拉，下拉时调用 onPullDown，列表尾加 express_result_footer */
	protected void initPullToRefresh(final PullToRefreshListView lv, final Runnable onPullDown) {
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		// (true, false) addresses only the header (pull-down) labels; the (false, true) proxy
		// below addresses only the footer labels.
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));
		startLabels.setRefreshingLabel(getString(R.string.loading));
		startLabels.setReleaseLabel(getString(R.string.release_to_load));
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));
		endLabels.setRefreshingLabel(getString(R.string.loading));
		endLabels.setReleaseLabel(getString(R.string.release_to_load));
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// onPullDown runs on the UI thread first; GetDataTask then ends the refreshing
				// indicator after about 100 ms, whether or not the work started by onPullDown has
				// finished.
				onPullDown.run();
				new GetDataTask(lv).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loads nothing; it only ends the refresh state.
				new GetDataTask(lv).execute();
			}
		});
		View footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.express_result_footer, null);
		// Passing false makes the footer row non-selectable, so item clicks never report it.
		lv.getRefreshableView().addFooterView(footer, null, false);
	}

	// 短暂延时后结束刷新状态
	private static class GetDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * The only state is the list whose refresh indicator this task ends.
		 */
		private final PullToRefreshListView lv;

		GetDataTask(PullToRefreshListView lv) {
			this.lv = lv;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// An interrupt only shortens the wait; onPostExecute still runs.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String v) {
			// onPostExecute runs on the UI thread, where onRefreshComplete has to be called.
			lv.onRefreshComplete();
		}
	}
}
