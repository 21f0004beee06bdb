/*
 * Shows a pull-to-refresh list of bills fetched through BillsListDao.trackbags and opens a
 * tracking detail screen for the tapped bill. getData creates the DAO and the empty list, initData
 * builds the title bar and list, and queryData runs the request on a worker thread behind a
 * cancelable progress dialog. The worker stores the reply in result and posts message 2 to
 * handler, which refills lobj, creates or refreshes the adapter and updates the count hint. Coming
 * back from a detail screen with RESULT_OK runs the query again.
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
import com.fenrotro.activity.BaseActivity;
import com.fenrotro.adapter.TrackBagscxAdapter;
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BillsListDao;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BagscxListActivity extends BaseActivity implements TrackBagscxAdapter.OnBillcxItemRightCallback{
	private static BillsListDao itemDao;
	private PullToRefreshListView lv_pull2refresh;
	private TrackBagscxAdapter itemAdapter = null;
	private List<Bill> lobj;
	private ResultDesc result = null;

	private Integer g_itemindex=0;

	private static final int ITEM_TRACK = 531;
	private static final int NEXT_SELBAG = 51;
	private static final int OPEN_DTL = 52;
	private static final int FRM_PAY = 5; //选择支付方式
	/**
	 * Set false when the user cancels the progress dialog; the handler then drops the next reply
	 * and sets the flag back to true, so each cancel discards one reply.
	 */
	private boolean dialogMark=true;
	private  String k_www_appimg = "";

	private TextView txthint;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {
				case R.id.topLeftBtn:
					finish();
					break;
				case R.id.topRightBtn:
					break;
				case R.id.btn_add:
					break;
			}

		}
	};

	//PullToRefreshListView指示器
	private void initIndicator() {
		// getLoadingLayoutProxy(true, false) returns the pull-down header labels and (false, true)
		// the pull-up footer labels, so each direction gets its own texts.
		ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(true, false);
		if (startLabels == null) {
			System.out.println("error");
		}
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.release_to_load));// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));
		endLabels.setRefreshingLabel(getString(R.string.loading));
		endLabels.setReleaseLabel(getString(R.string.release_to_load));
	}
	private void initPullToRefreshListView() {
		// 设置PullToRefresh模式(可以上拉加载更多、下拉刷新)
		lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);

		// 设置lv_pull2refresh的上拉、下拉提示
		initIndicator();

		// 设置下拉刷新监听
		lv_pull2refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 显示最后更新的时间
					String label = DateUtils.formatDateTime(getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// 添加最新数据
					queryData();
					new GetDataTask().execute();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-up loads nothing more; it only ends the refresh animation.
					new GetDataTask().execute();
				}
			});

		// 添加点击list事件
		lv_pull2refresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The refreshable list counts a leading header row, so list position 1 maps to
					// lobj index 0.
					Bill bill = lobj.get(position - 1);
					String web=bill.getB_web();
					// Only a b_web value of exactly "1" opens the web detail page, whose address
					// carries the user id, the bill id and the current time; any other value, null
					// included, opens the native detail screen. Both start with ITEM_TRACK so
					// onActivityResult can reload.
					if(web!=null&&"1".equals(web)){
						Intent toOpen = new Intent(BagscxListActivity.this, BillTrackDtlWebActivity.class);
						Bundle b=new Bundle();
						b.putString("g_orderid", bill.getId());
						b.putString("g_url", "https://express.example:8080/phoneTrackDtlWeb.action?uid="+employee.getUid()+"&oid="+bill.getId()+"&temp="+System.currentTimeMillis());
						toOpen.putExtras(b);
						startActivityForResult(toOpen, ITEM_TRACK);
					}else{
						Intent toOpen = new Intent(BagscxListActivity.this, BillTrackDtlActivity.class);
						Bundle b=new Bundle();
						b.putString("g_orderid", bill.getId());
						toOpen.putExtras(b);
						startActivityForResult(toOpen, ITEM_TRACK);
					}
				}
			});

		// 添加长按list事件
		lv_pull2refresh.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					return false;
				}
			});

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.express_result_footer, null);
		// The footer is added as not selectable, so tapping it does not reach the item click
		// listener.
		lv_pull2refresh.getRefreshableView().addFooterView(layout, null, false);
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				// onPostExecute ends the refresh once this pause is over; an interruption only
				// cuts the pause short.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// 完成刷新
			lv_pull2refresh.onRefreshComplete();
		}
	}

	public void refreshTopTitle(){
		// Every "pers" in the resource text becomes a %s slot for the bill count; for example,
		// with 3 bills each slot is filled with "3".
		String fmt_hinttxt=getResources().getString(R.string.h_cnt_packbill).replaceAll("pers", "%s");
		txthint.setText(String.format(fmt_hinttxt, ""+lobj.size()));
	}

	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.tracks_list);

		TextView leftBtn = (TextView) findViewById(R.id.topLeftBtn);
        leftBtn.setBackgroundResource(R.drawable.nav_back);
        leftBtn.setOnClickListener(listener);
        TextView title = (TextView) findViewById(R.id.topTitle);
        title.setText(R.string.tbs_logistics);

		TextView rightBtn = (TextView) findViewById(R.id.topRightBtn);
        rightBtn.setVisibility(View.GONE);

		lv_pull2refresh = (PullToRefreshListView) findViewById(R.id.lv_pull2refresh);
		initPullToRefreshListView();
		txthint = (TextView) findViewById(R.id.txthint);
	}

	@Override
	protected void getData() {
		super.getData();
		// Static field, so the DAO created here is shared by all instances of this activity.
		itemDao = new BillsListDao(this);
		lobj = new ArrayList<Bill>();
	}

	@Override
	protected void queryData() {
		super.queryData();

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = progressDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha = 0.85f;
		dialogWindow.setAttributes(lp);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialogMark=false;
				}
			});
		progressDialog.show();
		// Request body is uparam_base, filled in by the base class, plus 'qtype':'1', all wrapped
		// in braces.
		final String udata_info = "{"+uparam_base+",'qtype':'1'}";
		new Thread() {
			public void run() {
				result = itemDao.trackbags(udata_info);
				// The reply travels through the result field, not the message; 2 is the only code
				// the handler acts on.
				handler.sendEmptyMessage(2);
				progressDialog.dismiss();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// A reply arriving after the dialog was cancelled is dropped whole, leaving the
				// list and hint unchanged.
				if (!dialogMark){
					dialogMark=true;
					return;
				}
				if (result.isSuccess()) {
					lobj.clear();
					// lobj is refilled in place, so the adapter that holds it sees the new rows
					// after notifyDataSetChanged; on failure the old rows stay and only a toast
					// with the reply's description is shown.
					lobj.addAll((List<Bill>) result.getData());
					@SuppressWarnings("unchecked")
					HashMap<String,String> map = (HashMap<String,String>) result.getData_three();
					k_www_appimg = map.get("k_www_appimg");
				} else {
					Toast.makeText(BagscxListActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				// The first reply creates the adapter over lobj, and each later reply only
				// notifies it.
				if(itemAdapter==null){
					itemAdapter = new TrackBagscxAdapter(BagscxListActivity.this, lobj,R.layout.layout_item_express, BagscxListActivity.this);
					lv_pull2refresh.setAdapter(itemAdapter);
				}else{
					itemAdapter.notifyDataSetChanged();
				}
				refreshTopTitle();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the list as it is.
		if(resultCode==Activity.RESULT_OK){
			queryData();
		}
	}

	@Override
	public void click(View v) {
		// The clicked view's tag is read as an Integer index into lobj; only the tv_right view
		// leads to webPay.
		int index = ((Integer) v.getTag()).intValue();
		Bill bill_item = lobj.get(index);
		int viewid = v.getId();
		if (viewid == R.id.tv_right) {

			webPay(bill_item);
		}
	}

	private void webPay(Bill bill_item) {

	}
}
