/*
 * Lists the user's parcels in a pull-to-refresh list with a count line and opens a tracking detail
 * screen for a tapped parcel. onCreateView inflates the layout, and initData sets the header, list
 * and hint. Each resume and pull-down calls queryData, whose worker thread fetches the bills and
 * posts message 2. The handler then refills lbill, creates or notifies the adapter, and updates
 * the count. A tap starts a web or native detail screen for result ITEM_TRACK, and on RESULT_OK
 * the returned extras update the matching bill in place without a reload.
 */
package com.fenrotro.fragment;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.OrderListActivity;
import com.fenrotro.activity.express.BillTrackDtlActivity;
import com.fenrotro.activity.express.BillTrackDtlWebActivity;
import com.fenrotro.adapter.TrackBagscxAdapter;
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BillsListDao;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 物流查询
 */
public class WlcxFragment extends BaseFragment implements
		TrackBagscxAdapter.OnBillcxItemRightCallback {

	/**
	 * Request code for both detail screens, checked in onActivityResult.
	 */
	private static final int ITEM_TRACK=1;
	/**
	 * Static, so it is shared by every instance and replaced each time getData runs.
	 */
	private static BillsListDao resultDao;

	private PullToRefreshListView lv_pull2refresh;
	private ResultDesc result;
	private TrackBagscxAdapter adapter = null;// 运单适配器
	private List<Bill> lbill;
	/**
	 * True means the next message 2 is applied; a cancelled dialog sets it false so that result is
	 * skipped and the flag restored.
	 */
	private boolean dialogMark = true;
	
	private TextView txthint;

	/**
	 * 短暂延时后结束刷新状态的异步任务
	 * 
	 */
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
		protected void onPostExecute(String result) {
			// Clears the refresh indicator independently of when query data arrives.
			lv_pull2refresh.onRefreshComplete();
		}

	}
	
	/**
	 * 初始化 下啦刷新
	 */
	private void initpull2fresh() {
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

						// Pull-down reloads data; pull-up only ends the refresh state.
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

						// 列表带有下拉头部，位置需减一
						Bill b=lbill.get(position-1);
						// A b_web of "1" opens the web detail screen; any other value, including
						// null, opens the native one.
						String b_web=b.getB_web();
						if((b_web!=null)&&"1".equals(b_web)){							
							Intent intent = new Intent(getActivity(), BillTrackDtlWebActivity.class);
							Bundle bd = new Bundle();
							// Both screens receive g_orderid; reFreshItem later looks the bill up
							// by the g_orderid returned in the result.
							bd.putString("g_orderid",b.getId());						
							// The query carries the employee uid, the bill id and the current time
							// in milliseconds, which differs on every request.
							bd.putString("g_url","https://express.example:8080/phoneTrackDtlWeb.action" + "?uid="
									+ employee.getUid() + "&oid="+ b.getId()
									+ "&temp=" + System.currentTimeMillis());
							intent.putExtras(bd);
							startActivityForResult(intent,ITEM_TRACK);						
						}
						else{
							Intent intent = new Intent(getActivity(), BillTrackDtlActivity.class);
							Bundle bd = new Bundle();
							bd.putString("g_orderid",b.getId());					
							intent.putExtras(bd);
							startActivityForResult(intent,ITEM_TRACK);				
						}						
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
		// The flags (true, false) address only the pull-down header; (false, true) address the
		// pull-up footer.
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
	
	protected void initData(View view)
	{
		// Sets the shared top bar for this tab: logo, title, and no add button.
		view.findViewById(R.id.btn_accout).setBackgroundResource(R.drawable.k_co_logo); 
		((TextView)view.findViewById(R.id.topTitle)).setText(R.string.tab_bagscx);
		view.findViewById(R.id.btn_add).setVisibility(View.GONE);// 隐藏新增按钮
		
		this.lv_pull2refresh = (PullToRefreshListView) view.findViewById(R.id.lv_pull2refresh);
		this.initpull2fresh();
		// refreshTopTitle uses txthint, so initData must run before the first query result is
		// handled.
		this.txthint=(TextView)view.findViewById(R.id.txthint);
	}
	public void refreshTopTitle(){		 
		// For example, with 3 bills loaded this shows 共3件包裹.
		this.txthint.setText("共"+this.lbill.size()+"件包裹");
	}
	@Override
	protected void getData() {
		super.getData();
		// A new DAO and an empty list on each call; the adapter created later keeps this same list
		// instance.
		resultDao = new BillsListDao(getActivity());		
		lbill = new ArrayList<Bill>();		
	}

	/**
	 * 处理消息结果 Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (!dialogMark)
					dialogMark = true;
				else if (getActivity() != null) { // null once the screen was left while the query ran
					// 动态记录数据
					lbill.clear();
					// On failure the list stays cleared and the description is shown as a toast.
					if (result.isSuccess()) {						
						lbill.addAll((List<Bill>)result.getData());
					}					
					else{
						Toast.makeText(getActivity(), result.getDesc(),
								Toast.LENGTH_SHORT).show();
					}	
					
					if (adapter== null) {
						// This fragment is passed as the adapter's right-item callback.
						adapter = new TrackBagscxAdapter(WlcxFragment.this.getActivity(),
								lbill, R.layout.layout_bill_list__cx,
								WlcxFragment.this);
						
						lv_pull2refresh.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Runs after failures too, so a failed load shows a count of 0.
					refreshTopTitle();
				}
			}
		}
	};

	@Override
	protected void queryData() 
	{
		// The base class's queryData runs before the dialog and the worker start.
		super.queryData();
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lParams = window.getAttributes();
		lParams.alpha = 0.85f;
		window.setAttributes(lParams);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark=false;
			}
		});
		progressDialog.show();

		// Adds 'qtype':'1' to the inherited base parameters inside the braces.
		final String udata="{"+uparam_base+",'qtype':'1'}";
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Blocking call, kept off the main thread; the result is stored for the handler.
				result = resultDao.trackbags(udata);
				
				handler.sendEmptyMessage(2);
				// 操作完毕后消失对话框
				progressDialog.dismiss();
			}
		};
		thread.start();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_tbs_wlcx,
				container, false);
			// The list and hint are set up before onResume triggers the first query.
			initData(view);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Records this tab as current in a static field of OrderListActivity.
		OrderListActivity.curFragmentTag=getString(R.string.tbs_wlcx);
		queryData();
	}

	@Override
	public void click(View view) {
		
	}
	
	/**
	 * Linear scan that returns the first bill whose id equals orderid, or null; orderid must not
	 * be null.
	 */
	private Bill getBill(String orderid){
		 for(Bill b:lbill){
			 if(orderid.equals(b.getId()))
				 return b;
		 }
		 return null;
	}
	
	/**
	 * 刷新列表
	 * @param data
	 * 格式：data={g_orderid:key,g_coname:"",g_cc:"",g_optat:"",g_optcontent:""};
	 */
	private void reFreshItem(Intent data){
		// Requires a result intent with extras, as written by the detail screen.
		Bundle bundle=data.getExtras();
	 	String orderid=bundle.getString("g_orderid");//运单号
	 	
	 	String coname=bundle.getString("g_coname");//快递公司名字
	 	String  cc=bundle.getString("g_cc");//跟踪号码
		String  optAt=bundle.getString("g_optat");//时间
		String  optcontent=bundle.getString("g_optcontent");//描述
		
		
		
	 	// If the id is no longer in the list, for example after a reload, nothing changes.
	 	Bill b=this.getBill(orderid);
	 	if(b!=null)
	 	{
	 		b.setCo_name(coname);
	 		b.setCc(cc);	 		
	 		b.setOpt_at(optAt);
	 		b.setOpt_content(optcontent);
	 		// Edits the bill objects in place, so notifying the adapter is enough to redraw the
	 		// row.
	 		if(adapter!=null)
	 			adapter.notifyDataSetChanged();
	 	}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only returns from the detail screens are handled; other request codes pass through to
		// the base call only.
		if (requestCode == ITEM_TRACK) {// 物流跟踪		
			// Only on RESULT_OK are extras read, so the detail screen must return g_orderid and
			// the tracking fields.
			if (resultCode == Activity.RESULT_OK) {// 返回正常				
				this.reFreshItem(data);				
			}
		}
	}

}
