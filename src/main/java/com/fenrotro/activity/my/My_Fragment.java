/*
 * Runs the personal-centre tab: a pull-to-refresh list of navigation entries, plus coupon and
 * points figures fetched from the server. getData builds the fixed entry list and adapter,
 * initData inflates the layout and wires the listeners, and queryData (run on pull-down) fetches
 * account info on a worker thread. Worker threads leave the list and text views alone: they store
 * their result in resultMyInfo, resultDesc or bean, then post a message code to handler, which
 * updates the UI on the thread that created it. Cancelling a progress dialog clears dialogMark,
 * which makes handler drop the next message of type 2 or 61 and then re-arm. Tapping an entry
 * either opens the activity named by its class string, starts the share flow, or runs the version
 * check.
 */
package com.fenrotro.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.my.ListQJMActivity;
import com.fenrotro.activity.MyApplication;
import com.fenrotro.activity.express.BagscxListActivity;
import com.fenrotro.activity.main.Base_Fragment;
import com.fenrotro.activity.more.ListCoAddrActivity;
import com.fenrotro.activity.more.ListCoFeeActivity;
import com.fenrotro.activity.more.ListCoLinksActivity;
import com.fenrotro.activity.more.ListCoNewsActivity;
import com.fenrotro.activity.more.ListFeeBacksActivity;
import com.fenrotro.activity.more.ListWeightVActivity;
import com.fenrotro.adapter.NavAdapter;
import com.fenrotro.bean.NavEntity;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.UpdateVersion;
import com.fenrotro.bean.WebKv;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.dao.UpdateVersionDao;
import com.fenrotro.util.KDCommon;
import com.fenrotro.util.dialog.ShareAlert;
import com.teldavio.jyjyhk.R;
import com.teldavio.umengpush.MsgDlgActivity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 个人中心
 */
public class My_Fragment extends Base_Fragment {
	private PullToRefreshListView lv_pull2refresh;
	private NavAdapter itemAdapter=null;
	/**
	 * Navigation entries in display order. The click listener indexes into this list with the list
	 * position minus one.
	 */
	private List<NavEntity> lobj;
	/**
	 * Static, so every instance of this fragment shares it; each call to getData replaces it.
	 */
	private static MgrUInfoDao mgruinfoDao;
	/**
	 * Latest server reply from either the account query or the share-link request. A worker thread
	 * writes it and handler reads it.
	 */
	private ResultDesc resultMyInfo;

	private RelativeLayout layout_coupon;
	/**
	 * Message codes handled by handler: 2 is the account query result, TIP_UPDATE and TIP_UnUPDATE
	 * are the version-check outcomes, and this one is the share-link reply.
	 */
	public static final int msg_sharedata_successful = 61;
	public static final int TIP_UPDATE = 3;
	public static final int TIP_UnUPDATE = 4;
	public static final int WAIT = 1000;
	private UpdateVersion bean;
	private UpdateVersionDao updateDao;
	private ResultDesc resultDesc = null;
	/**
	 * Version code shown in the up-to-date toast; checkUpdate overwrites it with the server code
	 * or the local code.
	 */
	private Integer ver_server = 1001;
	private int mExtarFlag = 0;
	private List<WebKv> kvs = null;
	/**
	 * Cleared by either progress dialog's cancel listener. handler then swallows one result
	 * message and sets the flag back to true.
	 */
	private boolean dialogMark = true;
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread constructing the
	 * fragment, so the message cases below run there rather than on the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The screen was left while the query ran.
			if (getActivity() == null) return;
			switch (msg.what) {
				case 2:
					// The dialog was cancelled, so this reply is discarded and the flag re-armed;
					// the next reply will be shown.
					if(!dialogMark){dialogMark = true;return;}
					if(resultMyInfo.isSuccess()) {
						initQueryData();
					} else {
						Toast.makeText(getActivity(), resultMyInfo.getDesc(), Toast.LENGTH_SHORT).show();
					}
					// The adapter is created only if none exists; otherwise the existing one
					// redraws from the same lobj list.
					if(itemAdapter==null){
						itemAdapter=new NavAdapter(getActivity(), lobj, R.layout.layout_list_item_nav, R.layout.layout_list_item_nav_divide);
						lv_pull2refresh.setAdapter(itemAdapter);
					}
					else{
						itemAdapter.notifyDataSetChanged();
					}
					break;
				case TIP_UPDATE: {
					tipUpdate();
					break;
				}
				case TIP_UnUPDATE: {
					untipUpdate();
					break;
				}
				case msg_sharedata_successful:
					// Same cancel handling as case 2. A successful share reply shows nothing; only
					// a failure produces a toast.
					if(!dialogMark){dialogMark = true; return;}
					if (!resultMyInfo.isSuccess()) {
						Toast.makeText(getActivity(), resultMyInfo.getDesc(), Toast.LENGTH_SHORT).show();
					}
			}
		}
	};

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	private void initIndicator() {
		// The (true, false) proxy addresses the pull-down header labels, and (false, true)
		// addresses the pull-up footer labels.
		ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(true, false);
        if (startLabels == null){System.out.println("error");}
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));
		startLabels.setRefreshingLabel(getString(R.string.loading));
		startLabels.setReleaseLabel(getString(R.string.release_to_load));
 
		// 设置上拉刷新文本
		ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));
		endLabels.setRefreshingLabel(getString(R.string.loading));
		endLabels.setReleaseLabel(getString(R.string.release_to_load));
	}
	
	private void initPullToRefreshListView() {
		// Set a listener to be invoked when the list should be refreshed.
		lv_pull2refresh.setMode(Mode.BOTH);
		initIndicator();
		lv_pull2refresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
								System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Do work to queryData the list here.
						queryData();
						// The task only ends the refresh animation about 100 ms later; the account
						// result arrives separately through handler.
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-up loads nothing, so it only closes the indicator.
						new GetDataTask().execute();
					}
				});
		lv_pull2refresh.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 maps to lobj index 0, because the code treats the inner list as
				// having one slot ahead of the adapter items.
				NavEntity entity = lobj.get(position-1);
				// nav_class is either a special token ("OPShare", "checkUpdate"), an empty string
				// or "divide" (both ignored), or a fully qualified activity class name.
				if("OPShare".equals(entity.getNav_class())) {
					share_coupon();
				} else if("checkUpdate".equals(entity.getNav_class())) {
					checkUpdate();
				} else if(!"".equals(entity.getNav_class())&&!"divide".equals(entity.getNav_class())) {
					Class<?> cls;
					try {
						// Resolves the activity by name via reflection; an unknown name only
						// prints a stack trace and nothing opens.
						cls = Class.forName(entity.getNav_class());
						Intent intent = new Intent(getActivity(), cls);
						startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
		View footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.express_result_footer, null);
		// Passing false as the third argument makes the footer non-selectable, so taps on it do
		// not reach the item listener.
		lv_pull2refresh.getRefreshableView().addFooterView(footerView, null, false);
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				// A short pause so the refresh indicator is visible before it closes; an
				// interruption is ignored.
				Thread.sleep(100);
			} catch (InterruptedException e) {}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, which is where the library's completion call is
			// made.
			lv_pull2refresh.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private OnClickListener listener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Dispatches by view id to screens or actions. Of these ids, initData wires only
			// topRightBtn and layout_coupon to this listener.
			int id = v.getId();
            if(id==R.id.topRightBtn) {
				exit();
			}else if(id==R.id.layout_usermgr) { 
				Intent intent=new Intent(getActivity(), MsgDlgActivity.class);
				startActivity(intent);			
			}else if(id==R.id.layout_coupon) { 
				Intent intent=new Intent(getActivity(), ListCouponActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_userinfo) {
				Intent intent = new Intent(getActivity(), ListUserInfoActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_changepwd) {
				Intent intent = new Intent(getActivity(), ListUserPwdActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_feeback) {
				Intent intent = new Intent(getActivity(), ListFeeBacksActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_coaddr) {
				Intent intent = new Intent(getActivity(), ListCoAddrActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_colxfs) {
				Intent intent = new Intent(getActivity(), ListCoLinksActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_calcfee) {
				Intent intent = new Intent(getActivity(), ListCoFeeActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_calcw_v) {
				Intent intent = new Intent(getActivity(), ListWeightVActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_news) {
				Intent intent = new Intent(getActivity(), ListCoNewsActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_update) {
				checkUpdate();
			}else if (id == R.id.shap_comes) {
				Intent intent = new Intent(getActivity(), ListQJMActivity.class);
				startActivity(intent);
			}else if (id == R.id.shap_sends) {
				Intent intent = new Intent(getActivity(), BagscxListActivity.class);
				startActivity(intent);
			}
 		}
	};

	@Override
	protected View initData(LayoutInflater inflater) {
		// Inflates the tab layout, titles it, turns the top-right button into the logout button
		// and shows the user name from the inherited employee.
		View view = inflater.inflate(R.layout.my, null);
		((TextView) view.findViewById(R.id.topTitle)).setText(R.string.tab_my);
		TextView top_right_btn = (TextView) view.findViewById(R.id.topRightBtn);
		top_right_btn.setText(R.string.b_logout);
		top_right_btn.setOnClickListener(listener);
		lv_pull2refresh=(PullToRefreshListView) view.findViewById(R.id.lv_pull2refresh);
		initPullToRefreshListView();
		// Installs whatever itemAdapter holds at this point; handler's case 2 creates the adapter
		// if it is still null.
		lv_pull2refresh.setAdapter(itemAdapter);
		layout_coupon = (RelativeLayout) view.findViewById(R.id.layout_coupon);
		layout_coupon.setOnClickListener(listener);
		TextView uname = (TextView) view.findViewById(R.id.tvuname);
		uname.setText(employee.getUname());
		return view;
	}
	
	/**
	 * Appends six entries: two in group "0", then a divider and three in group "1". Only nav_class
	 * decides what a tap does.
	 */
	private void initObjs() {
		NavEntity nav_1 = new NavEntity();
		nav_1.setName("用户管理");
		nav_1.setHint("邮箱设置");
		nav_1.setImg_nav("");
		nav_1.setImg_hint("");
		nav_1.setNav_class("com.fenrotro.activity.my.ListUserInfoActivity");
		nav_1.setNav_group("0");
		lobj.add(nav_1);
		NavEntity nav_2 = new NavEntity();
		nav_2.setName("收货地址");
		nav_2.setHint("您的最终收货地址");
		nav_2.setImg_nav("");
		nav_2.setImg_hint("");
		nav_2.setNav_class("com.fenrotro.activity.my.ListAddrActivity");
		nav_2.setNav_group("0");
		lobj.add(nav_2);

		// Divider row: its empty nav_class and the name "divide" make the click listener ignore
		// it.
		NavEntity divide = new NavEntity();
		divide.setName("divide");
		divide.setHint("");
		divide.setImg_nav("");
		divide.setImg_hint("");
		divide.setNav_class("");
		divide.setNav_group("1");
		lobj.add(divide);
		NavEntity nav_4 = new NavEntity();
		nav_4.setName("联系我们");
		nav_4.setHint("联系信息");
		nav_4.setImg_nav("");
		nav_4.setImg_hint("");
		nav_4.setNav_class("com.fenrotro.activity.more.ListCoLinksActivity");
		nav_4.setNav_group("1");
		lobj.add(nav_4);
		NavEntity nav_5 = new NavEntity();
		nav_5.setName("密码管理");
		nav_5.setHint("修改密码");
		nav_5.setImg_nav("");
		nav_5.setImg_hint("");
		nav_5.setNav_class("com.fenrotro.activity.my.ListUserPwdActivity");
		nav_5.setNav_group("1");
		lobj.add(nav_5);
		NavEntity nav_6 = new NavEntity();
		nav_6.setName("版本更新");
		nav_6.setHint("版本更新");
		nav_6.setImg_nav("");
		nav_6.setImg_hint("");
		// Not a class name but the token the click listener turns into a checkUpdate call.
		nav_6.setNav_class("checkUpdate");
		nav_6.setNav_group("1");
		lobj.add(nav_6);
	}

	@Override
	protected void getData() {
		super.getData();
		// Sets up the DAO, a fresh entry list and the adapter over it before any query can use
		// them.
		mgruinfoDao = new MgrUInfoDao(getActivity());
		lobj = new ArrayList<NavEntity>();
		initObjs();
		itemAdapter=new NavAdapter(getActivity(), lobj, R.layout.layout_list_item_nav, R.layout.layout_list_item_nav_divide);
	}
	
	@Override
	protected void queryData() {
		super.queryData();
		// Modal loading dialog; back cancels it, but a touch outside does not.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Makes the dialog window 85% opaque.
		wl.alpha = 0.85f;
		window.setAttributes(wl);
		// Cancelling only hides the wait; the request keeps running and its reply is dropped by
		// handler.
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark = false;
			}
		});
		progressDialog.show();
		// Wraps the inherited base parameters in braces; for example, a base of 'a':'1' gives
		// {'a':'1'}.
		String udata_info = "{"+ uparam_base + "}";
		new Thread() {
			@Override
			public void run() {
				resultMyInfo = mgruinfoDao.trackMyInfo(udata_info);
				handler.sendEmptyMessage(2);
				// Dismissed after the message is posted, so handler may process the reply while
				// the dialog is still closing.
				progressDialog.dismiss();
			}
		}.start();
	}
	/**
	 * Asks the server for the highest published version for this app and compares it with the
	 * installed version code.
	 */
	private void checkUpdate() {
		updateDao = new UpdateVersionDao(getActivity());
		
		MyApplication app = (MyApplication) (getActivity().getApplication());
		final int ver_i = app.getVersionCode_i();
		final String ver_s = app.getVersionCode_s();
		// app_kno must hold a decimal integer; otherwise parseInt throws NumberFormatException on
		// the UI thread.
		final Integer k_no = Integer.parseInt(getResources().getString(R.string.app_kno));
		new Thread() {
			@Override
			public void run() {
				resultDesc = updateDao.findMaxUpdateVersion(ver_s,k_no);
				// A failed lookup ends the thread silently, with no message and no toast.
				if (!resultDesc.isSuccess()) {
					return;
				} else {
					bean = (UpdateVersion) resultDesc.getData();
					
					// For example, server id 25 against installed code 24 posts TIP_UPDATE, while
					// 24 against 24 posts TIP_UnUPDATE with ver_server set to 24.
					if (bean.getId() > ver_i) {
						handler.sendEmptyMessage(TIP_UPDATE);
						ver_server = bean.getId();
					} else {
						ver_server = ver_i;
						handler.sendEmptyMessage(TIP_UnUPDATE);
					}
				}
			}
		}.start();
	}
	public void tipUpdate() {
	}
	private void untipUpdate() {
		// For example, with ver_server 24 it shows "你当前已经是最新版本(24)".
		Toast.makeText(getActivity(), "你当前已经是最新版本(" + ver_server + ")", Toast.LENGTH_SHORT).show();
	}

	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fills the coupon and points views from the first row of the "data" array in the last account
	 * reply. A null reply or an empty array leaves the views unchanged.
	 */
	private void initQueryData() {
		if (null == resultMyInfo) {
			return;
		}

		JSONObject jon;
		try {
			jon = (JSONObject) resultMyInfo.getData();
			JSONArray jData = jon.getJSONArray("data");
			if(jData.length()==0){
				return;
			}
			// Only the first row is read; any further rows are ignored.
			JSONObject mgrinfo = (JSONObject) jData.get(0);
			String uname = mgrinfo.getString("ucode");
			uname = uname.replaceAll("会员", "");
			Double uscore = KDCommon.parseDouble(mgrinfo.getString("uscore"));
			String uc_cnt = mgrinfo.getString("uc_cnt");
			// An empty coupon count is shown as 0.
			uc_cnt = "".equals(uc_cnt) ? "0" : uc_cnt;
			Double uc_money = KDCommon.parseDouble(mgrinfo.getString("uc_money"));
			String unew_money = mgrinfo.getString("unew_money");
			TextView coupon_val = (TextView) view.findViewById(R.id.tvcoupon_value);
			// For example, uc_cnt "3" and uc_money 12.5 display "3张共12元", because intValue drops
			// the fraction.
			coupon_val.setText(uc_cnt+"张共"+uc_money.intValue()+"元");
			TextView vantages_val = (TextView) view.findViewById(R.id.tvvantages_value);	
			vantages_val.setText(uscore.intValue()+"");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}
	
	/**
	 * Builds the text "<tle_soft_message> <versionName>\r\n<tle_update_content><updateText>" from
	 * the last server version bean.
	 */
	private String getUpdateInfo() {
		String version_name = bean.getVersionName();
		String update_content = bean.getUpdateText();
		StringBuilder sbld = new StringBuilder(getString(R.string.tle_soft_message));
		sbld.append(" " + version_name + "\r\n");
		sbld.append(getString(R.string.tle_update_content) + update_content);
		return sbld.toString();
	}
	
	/**
	 * Linear search that returns the value of the first entry whose key equals k, or "" when no
	 * key matches.
	 */
	private String getKvs(String k) {
		String v = "";
		for (WebKv wk:kvs) {
			if(k.equals(wk.getK())) {
				v = wk.getV();
				break;
			}			
		}
		return v;
	}
	
	/**
	 * Same dialog and cancel handling as queryData, but it requests a share link for the chosen
	 * channel and posts msg_sharedata_successful.
	 */
	private void getcouponurl(String uchannel) {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.85f;
		window.setAttributes(wl);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark = false;
			}
		});
		progressDialog.show();
		// For example, channel qq with base 'a':'1' produces {'a':'1','uchannel':'qq'}.
		String uchannelJson = "'uchannel':'"+uchannel+"'";
		String udata_info = "{" + uparam_base +","+ uchannelJson + "}";
		new Thread() {
			public void run() {
				resultMyInfo = mgruinfoDao.trackMyShareLink(udata_info);
				handler.sendEmptyMessage(msg_sharedata_successful);
				progressDialog.dismiss();
			};
		}.start();
	}
	
	private void share_coupon() {
		// Opens the share sheet; each listed layout id maps to one channel string passed to
		// getcouponurl.
		ShareAlert.showAlert(getActivity(), "https://www.baidu.com", new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// The public_* ids are tested in a separate chain from the rest; since resource
				// ids are distinct, a tap matches at most one branch.
				if (id == R.id.layout_public_webchat) {
					getcouponurl("public_webchat");
				} else  if (id == R.id.layout_public_qq) {
					getcouponurl("public_qq");
				} 
				
				if (id == R.id.layout_webchat) {
					getcouponurl("webchat");
				} else  if (id == R.id.layout_qq) {
					getcouponurl("qq");
				} else  if (id == R.id.layout_whatsapp) {
					getcouponurl("whatsapp");
				} else  if (id == R.id.layout_line) {
					getcouponurl("line");
				} else if (id == R.id.layout_facebook) {
					getcouponurl("facebook");
				} else  if (id == R.id.layout_twitter) {
					getcouponurl("twitter");
				} 
				
			}
		});
	}
	
 
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to type, or uses the time alone when type is
		// null; for example, "img" becomes "img" followed by the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	public static boolean isNullOrEmpty(String s) {
		// True for null or "", false for any other string, including whitespace.
		return (null == s || "".equals(s)) ? true : false;
	}
	/**
	 * Reports whether the package manager knows packageName; null or empty names return false
	 * without querying.
	 */
	private static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
			// data. A name not found lands in the empty catch and falls through to false.
			if (context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES) != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
	private void exit() {
		// Confirmation dialog before exit; taps outside it do not dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.exit_app);
		builder.setMessage(getString(R.string.exit_details));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.btn_affirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
					// Ends the whole process, not just this activity, so any other screens and
					// pending threads stop too.
					System.exit(0);
				}
			}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			}).show().setCanceledOnTouchOutside(false);
	}

}
