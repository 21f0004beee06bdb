/*
 * Shows the user's bills in a pull-to-refresh list, loads them on a worker thread through the
 * bills DAO, and lets a row open a detail screen or its right-hand button start a web payment.
 * Each resume or pull-down runs queryData, which shows a cancellable progress dialog. The worker
 * thread stores the reply in the shared result field and posts CHECK. The handler then swaps in
 * the new list on the main thread, binds or notifies the adapter and rewrites the count line.
 * onCreateView must run getData before onResume queries, because the worker uses the DAO it
 * creates.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.OrderListActivity;
import com.fenrotro.activity.bill.BillDtlActivity;
import com.fenrotro.activity.bill.JiyunWebPayActivity;
import com.fenrotro.adapter.TrackBagscxAdapter;
import com.fenrotro.adapter.TrackBagsorderAdapter;
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BillsListDao;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's right-button callback, so taps on a row's button arrive in click.
 */
public class OrderFragment extends BaseFragment implements TrackBagsorderAdapter.OnItemRightCallback  {
	
	private TextView txthint;
	/**
	 * Bills from the last handled reply, replaced wholesale on each CHECK message; null until the
	 * first reply is handled.
	 */
	private List<Bill> lbill;
	private TrackBagscxAdapter adapter = null;
	
	private ImageView btn_add;
	private PullToRefreshListView lv_pull2refresh;
	/**
	 * Static, so every instance shares it and each getData call replaces it.
	 */
	private static BillsListDao resultDao;
	
	LayoutInflater localLayoutInflater;
	/**
	 * Written by the worker thread in queryData and read by the handler; the write happens before
	 * the CHECK message is sent.
	 */
	private ResultDesc result;

	public static final int CHECK = 1;
	public static final int GUIDE = 2;
	/**
	 * Request code used when opening bill details.
	 */
	private static final int OPEN_DTL = 52;
	private static final int NEXT_SELBAG = 51;
	/**
	 * Request code used when opening web payment.
	 */
	private static final int FRM_PAY = 5;
	/**
	 * Cleared by the dialog's cancel listener; the handler then discards one reply and sets it
	 * back to true.
	 */
	private boolean dialogMark = true;

	// 顶部按钮点击监听（目前无操作）
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add:
				break;

			}
		}
	};
	
	/**
	 * 下拉刷新indicator初始化
	 */
	private void initpull2fresh() {

		// Both ends are enabled: pulling down reloads from the DAO, while pulling up only runs
		// GetDataTask to end the refresh animation.
		lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);// 初始化下拉刷新按钮
		initIndicator();
		lv_pull2refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the header with the current date and time as its last-updated label
				// before reloading.
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				queryData();
				// GetDataTask ends the refresh animation about 100 ms later, whether or not
				// queryData's reply has arrived; the progress dialog covers the real load.
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}
		});

		lv_pull2refresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 列表带有下拉头部，位置需减一
						Bill bill = lbill.get(position - 1);
						// Bill fields go to the detail screen as separate string extras under g_
						// keys, not as the Bill object.
						Intent intent = new Intent(getActivity(), BillDtlActivity.class);
						Bundle b = new Bundle();
						b.putString("uid", getActivity().toString());
						b.putString("g_orderid", bill.getId());
						b.putString("g_piece", bill.getPiece());
						b.putString("g_weight", bill.getWeight());
						b.putString("g_weight_bill", bill.getWeight_bill());
						b.putString("g_co", bill.getCo_name());
						b.putString("g_cc", bill.getCc());
						b.putString("g_fee", bill.getFee_freight());
						b.putString("g_fee_bill", bill.getFee_bill());
						b.putString("g_acc_man", bill.getAccept_man());
						b.putString("g_acc_phone", bill.getAccept_man_phone());
						b.putString("g_acc_addr", bill.getAccept_man_address());
						b.putString("g_acc_rem", bill.getRem());
						b.putString("g_acc_at", bill.getRec_at());
						b.putString("g_status", bill.getBill_status());
						b.putString("g_rem", bill.getRem());
						intent.putExtras(b);
						startActivityForResult(intent, OPEN_DTL);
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
		// (true, false) selects only the pull-down header's labels and (false, true) only the
		// pull-up footer's, so each end gets its own text.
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
	 * Binds the title bar and the list and wires pull-to-refresh; it must run before any reply is
	 * handled, because the handler writes to txthint and lv_pull2refresh.
	 */
	protected void initData(View v) {
		ImageView btn_accout= (ImageView)v.findViewById(R.id.btn_accout);
		btn_accout.setBackgroundResource(R.drawable.k_co_logo);
		TextView txtTitle=(TextView)v.findViewById(R.id.topTitle);
		txtTitle.setText(R.string.tab_bagsdo);
		
		btn_add = (ImageView) v.findViewById(R.id.btn_add);
		
		btn_add.setOnClickListener(listener);
		
		// 下拉刷新
		lv_pull2refresh=(PullToRefreshListView)v.findViewById(R.id.lv_pull2refresh);
		
		initpull2fresh(); 

		txthint = (TextView) v.findViewById(R.id.txthint);

	}

	public void refreshTopTitle() {
		// Counts the bills from the last reply; a failed reply sets lbill to an empty list, so
		// this shows 0.
		txthint.setText("共" + lbill.size() + "件包裹");
		

	}

	protected void getData() {
		// onCreateView calls this after initData, so the DAO exists before onResume starts the
		// first query.
		resultDao = new BillsListDao(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_tbs_order, container, false);
		initData(v);
		getData();
		return v;
	}

	public void onResume() {
		super.onResume();

		// Records this tab in the activity's static current-tag field before loading.
		OrderListActivity.curFragmentTag = getString(R.string.tbs_paystatus);

		queryData();
	}

	@Override
	protected void queryData() {

		// Back cancels the dialog but a touch outside does not; cancelling only sets dialogMark,
		// and the worker thread keeps running.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.tle_loading));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Makes the dialog window 85% opaque.
		lp.alpha = 0.85f;
		window.setAttributes(lp);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				dialogMark = false;

			}
		});
		dialog.show();
		// The request body is the inherited uparam_base wrapped in braces.
		final String udata = "{" + uparam_base + "}";
		new Thread() {
			public void run() {

				// Blocking DAO call kept off the main thread; its reply reaches the UI only
				// through the handler.
				result = resultDao.trackbags(udata);
				handler.sendEmptyMessage(CHECK);
				// Dismisses after posting the message, so the handler may run before or after the
				// dialog closes.
				dialog.dismiss();
			}
		}.start(); // 开启新线程。

	}

	// 下拉刷新开启异步线程
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		// 后台处理部分
		@Override
		protected String doInBackground(Void... params) {

			// Simulates a background job.
			try {
				// Waits 100 ms and returns an empty string, which is ignored; the task only makes
				// onRefreshComplete run on the main thread afterwards.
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

	/**
	 * Built without a Looper argument, so it uses the looper of the thread that creates the
	 * fragment, and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CHECK) {

				// One cancel drops exactly one reply. For example, cancel and then pull down
				// again: the first reply is discarded and resets the flag, and the second is
				// shown.
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				// The screen was left while the query ran.
				if (getActivity() == null) return;
				
				// On failure the list becomes empty and the reply's description is shown in a
				// toast.
				if (result.isSuccess()) {
					
					lbill=(List<Bill>)result.getData();
				} else {
					
					lbill=new ArrayList<Bill>();
					Toast.makeText(getActivity(), result.getDesc(),Toast.LENGTH_SHORT).show();
				}
				
				if(adapter==null){
					// Passes this fragment as the right-button callback, which links row buttons
					// to click.
					TrackBagsorderAdapter adapter=new TrackBagsorderAdapter(getActivity(), lbill, R.layout.layout_bill_list__order,OrderFragment.this);
					lv_pull2refresh.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}	
				
				refreshTopTitle();
			}
		}
	};
	

	
	/**
	 * Opens web payment for one bill with its billed fee, remark, id and the fixed pay type
	 * pt_afterbag, under request code FRM_PAY.
	 */
	private void webPay(Bill bill){
		Intent intent = new Intent(getActivity(),
				JiyunWebPayActivity.class);
		Bundle b = new Bundle();
		b.putString("g_fee", bill.getFee_bill());
		b.putString("g_acc_rem", bill.getRem());
		b.putString("g_orderid",  bill.getId());
		b.putString("g_paytype", "pt_afterbag");
		intent.putExtras(b);

		startActivityForResult(intent, FRM_PAY);
				
	}

	@Override
	public void click(View v) {
		// The tag is read as the row's index into lbill, so each button must carry an Integer tag.
		Integer tag = (Integer) v.getTag();// 获取item的tag
		
		Bill bill = lbill.get(tag);// 获取list中存取数据的model
		// Only the tv_right button acts; other ids fall through with no effect.
		switch (v.getId()) {
		case R.id.tv_right:// 列表项右侧的支付按钮
			webPay(bill);
			
			break;
		}
			
	}
	
}
