/*
 * Builds the "My" tab screen: a pull-to-refresh list of navigation rows created in code, header
 * rows for messages and coupons, and a user summary filled from a server query. Background threads
 * call the DAOs and store results in shared fields, then post a message code to the handler, which
 * updates views on the main thread. resultMyInfo is shared by the profile query and the share-link
 * request, and dialogMark lets a cancelled progress dialog drop the next result message. getData
 * calls setAdapter on lv_pull2refresh, which initData assigns, so initData must run first.
 */
package com.fenrotro.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.more.ListCoAddrActivity;
import com.fenrotro.activity.more.ListCoFeeActivity;
import com.fenrotro.activity.more.ListCoLinksActivity;
import com.fenrotro.activity.more.ListCoNewsActivity;
import com.fenrotro.activity.more.ListFeeBacksActivity;
import com.fenrotro.activity.more.ListWeightVActivity;
import com.fenrotro.activity.express.BagscxListActivity;
import com.fenrotro.activity.my.ListCouponActivity;
import com.fenrotro.activity.my.ListQJMActivity;
import com.fenrotro.activity.my.ListUserInfoActivity;
import com.fenrotro.activity.my.ListUserPwdActivity;
import com.fenrotro.adapter.NavAdapter;
import com.fenrotro.bean.NavEntity;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.UpdateVersion;
import com.fenrotro.bean.WebKv;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.dao.UpdateVersionDao;
import com.fenrotro.service.DownloadUpdateService;
import com.fenrotro.util.KDCommon;
import com.fenrotro.util.dialog.ShareAlert;
import com.teldavio.jyjyhk.R;
import com.teldavio.umengpush.MsgDlgActivity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class MyActivity extends TabBaseActivity{
	
	private final static int EDIT_CODE=1;
	
	/**
	 * Rows backing NavAdapter. Item clicks index into this list with position - 1.
	 */
	private List<NavEntity> lobj;
	private NavAdapter itemAdapter=null;
	/**
	 * Static, and replaced each time getData runs. The worker threads in queryData and
	 * getcouponurl call it.
	 */
	private static MgrUInfoDao mgruinfoDao;
	/**
	 * Written by the worker threads of both queryData and getcouponurl and read by the handler's
	 * code 2 and code 61 branches, so the value read is from whichever request finished last.
	 */
	private ResultDesc resultMyInfo;
	private RelativeLayout layout_usermgr;
	private RelativeLayout layout_coupon;
	private PullToRefreshListView lv_pull2refresh;
	private UpdateVersionDao updateDao;
	private ResultDesc resultDesc;
	private UpdateVersion bean;
	/**
	 * Version number shown in the update toasts. checkUpdate sets it to the server id when that is
	 * newer, otherwise to the installed version code.
	 */
	private Integer ver_server = 1001;
	public static final int WAIT = 1000;
	private int mExtarFlag = 0;
	public static final int TIP_UPDATE = 3;
	public static final int TIP_UnUPDATE = 4;
	public final static int msg_sharedata_successful = 61;
	private List<WebKv> kvs = null;
	/**
	 * Set to false when the user cancels a progress dialog. The next code 2 or code 61 message is
	 * then ignored and the flag is reset, so one cancel drops exactly one result.
	 */
	private boolean dialogMark = true; // 对话框是否可以消失标记
	
	/**
	 * 处理消息
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread. Code 2 is the profile query result, code 61 the share-link
		// result, and 3 or 4 the update-check outcome.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				// On success the coupon and score texts are filled. Either way the adapter is
				// refreshed below.
				if (resultMyInfo.isSuccess()) {
					initQueryData();
				} else {
					// show message
					Toast.makeText(MyActivity.this, resultMyInfo.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
				
				
				if(itemAdapter==null){
					itemAdapter=new NavAdapter(MyActivity.this,lobj,R.layout.layout_list_item_nav,R.layout.layout_list_item_nav_divide);
					lv_pull2refresh.setAdapter(itemAdapter);  
				} else {
					itemAdapter.notifyDataSetChanged();
				}
				
				
				break;
			// Only a failure is reported here; a successful share-link result shows nothing.
			case msg_sharedata_successful:
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				if (!resultMyInfo.isSuccess()) {
					// show message
					Toast.makeText(MyActivity.this,  resultMyInfo.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			case TIP_UPDATE:
				tipUpdate();
				break;
			case TIP_UnUPDATE:
				untipUpdate();
				break;
			}
		};
	};
	
    /**
     * Dispatches by view id. initData registers this listener only on topLeftBtn, layout_usermgr,
     * layout_coupon, shap_comes, shap_sends, shap_feeback and shap_news.
     */
    private View.OnClickListener listener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.topLeftBtn) {
                finish();
            } else if (id == R.id.topRightBtn) {
            	exit();
            } else if (id == R.id.layout_usermgr) {
				Intent intent=new Intent(MyActivity.this,MsgDlgActivity.class);
				startActivity(intent);
            } else if (id == R.id.layout_coupon) {
				Intent intent=new Intent(MyActivity.this,ListCouponActivity.class);
				startActivity(intent);
            } else if (id == R.id.shap_userinfo) {
				Intent intent=new Intent(MyActivity.this,ListUserInfoActivity.class);
				startActivity(intent);
            } else if (id == R.id.shap_changepwd) {
				Intent intent=new Intent(MyActivity.this,ListUserPwdActivity.class);
				startActivity(intent);
            } else if (id == R.id.shap_feeback) {
				Intent intent=new Intent(MyActivity.this,ListFeeBacksActivity.class);
				startActivity(intent);
            } else if (id == R.id.shap_coaddr) {
				Intent intent=new Intent(MyActivity.this,ListCoAddrActivity.class);
				startActivity(intent);
            } else if (id == R.id.shap_colxfs) {
				Intent intent=new Intent(MyActivity.this,ListCoLinksActivity.class);
				startActivity(intent);
            } else if (id == R.id.shap_calcfee) {
				Intent intent=new Intent(MyActivity.this,ListCoFeeActivity.class);
				startActivity(intent);
            } else if (id == R.id.shap_calcw_v) {
				Intent intent=new Intent(MyActivity.this,ListWeightVActivity.class);
				startActivity(intent);
            } else if (id == R.id.shap_news) {
				Intent intent=new Intent(MyActivity.this,ListCoNewsActivity.class);
				startActivity(intent);
            } else if (id == R.id.shap_update) {
            	checkUpdate();
            } else if (id == R.id.shap_comes) {
				Intent intentcomes=new Intent(MyActivity.this,ListQJMActivity.class);
				startActivity(intentcomes);
            } else if (id == R.id.shap_sends) {
				Intent intentsens=new Intent(MyActivity.this,BagscxListActivity.class);
				startActivity(intentsens);
            }
        }
    };

	/**
	 * 初始上拉下拉
	 */
	private void initIndicator() {
		// 下拉刷新
		ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(true, false);
		if(startLabels==null){
			System.out.println("error");
		}
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));
		startLabels.setRefreshingLabel(getString(R.string.loading));
		startLabels.setReleaseLabel(getString(R.string.release_to_load));

		// 上拉加载
		ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));
		endLabels.setRefreshingLabel(getString(R.string.loading));
		endLabels.setReleaseLabel(getString(R.string.release_to_load));
	}
	/**
	 * 初始上拉下拉列表
	 */
	private void initPullToRefreshListView() {
		// BOTH enables pulling in either direction, so both callbacks of the OnRefreshListener2
		// below can fire.
		lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);

		initIndicator();
		
		lv_pull2refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
				// queryData shows a dialog and starts the profile fetch, while GetDataTask ends
				// the refresh animation after about 100 ms, independent of when the fetch returns.
				queryData();
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up only closes the refresh indicator; no further rows are loaded.
				new GetDataTask().execute();
			}

		});

		lv_pull2refresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				NavEntity navEntity=lobj.get(position - 1);
				
				// nav_class holds either a marker ("OPShare", "checkUpdate") or a fully qualified
				// activity class name loaded by reflection. For example,
				// "com.fenrotro.activity.my.ListUserPwdActivity" opens that screen. Empty and
				// "divide" rows do nothing, and an unknown class name is printed and ignored.
				if("OPShare".equals(navEntity.getNav_class())){
					share_coupon();
				}else if("checkUpdate".equals(navEntity.getNav_class())){
					checkUpdate();
				}else{
					if(!"".equals(navEntity.getNav_class()) && !"divide".equals(navEntity.getNav_class())){
						Class clslink;
						try {
							clslink = Class.forName(navEntity.getNav_class());
							Intent intent=new Intent(MyActivity.this,clslink);
							startActivity(intent);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});		
		
		// 此布局添加的footer view, 解决listview在adapter数据不充满listview情况下此listview的拖动栏下方有按钮的问题
		View footerView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.express_result_footer, null); 
		// Passing false for isSelectable keeps the footer from acting as a clickable list item.
		lv_pull2refresh.getRefreshableView().addFooterView(footerView, null, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void initData(){
		super.initData();
		this.setContentView(R.layout.my);
		
		TextView topLeftBtn=(TextView)findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
        topLeftBtn.setOnClickListener(listener);


		TextView tvTitleName =(TextView)findViewById(R.id.topTitle);
		tvTitleName.setText(R.string.tab_my);

		lv_pull2refresh=(PullToRefreshListView) findViewById(R.id.lv_pull2refresh);	
		initPullToRefreshListView();		
		
        layout_usermgr =(RelativeLayout)findViewById(R.id.layout_usermgr);
        layout_usermgr.setOnClickListener(listener);
        
        layout_coupon =(RelativeLayout)findViewById(R.id.layout_coupon);
        layout_coupon.setOnClickListener(listener);

        findViewById(R.id.shap_comes).setOnClickListener(listener);
        findViewById(R.id.shap_sends).setOnClickListener(listener);
        findViewById(R.id.shap_feeback).setOnClickListener(listener);
        findViewById(R.id.shap_news).setOnClickListener(listener);
        
        TextView tvuname=(TextView)findViewById(R.id.tvuname);
        tvuname.setText(employee.getUname());  
		
		
	}
	
	/**
	 * Adds five fixed rows, plus a sixth update row when the build flag below is not "1". The
	 * "divide" row has an empty class and serves as a separator. Rows after it carry group "1".
	 */
	private void initObjs(){
		NavEntity objnav;
		
		objnav=new NavEntity();
		objnav.setName("用户管理");
		objnav.setHint("邮箱设置");
		objnav.setImg_nav("");
		objnav.setImg_hint("");
		objnav.setNav_class("com.fenrotro.activity.my.ListUserInfoActivity");
		objnav.setNav_group("0");
		lobj.add(objnav);
		
		objnav=new NavEntity();
		objnav.setName("收货地址");
		objnav.setHint("您的最终收货地址");
		objnav.setImg_nav("");
		objnav.setImg_hint("");
		objnav.setNav_class("com.fenrotro.activity.my.ListAddrActivity");
		objnav.setNav_group("0");
		lobj.add(objnav);
		
		objnav=new NavEntity();
		objnav.setName("divide");
		objnav.setHint("");
		objnav.setImg_nav("");
		objnav.setImg_hint("");
		objnav.setNav_class("");
		objnav.setNav_group("1");
		lobj.add(objnav);
		
		objnav=new NavEntity();
		objnav.setName("联系我们");
		objnav.setHint("联系信息");
		objnav.setImg_nav("");
		objnav.setImg_hint("");
		objnav.setNav_class("com.fenrotro.activity.more.ListCoLinksActivity");
		objnav.setNav_group("1");
		lobj.add(objnav);
		
		objnav=new NavEntity();
		objnav.setName("密码管理");
		objnav.setHint("修改密码");
		objnav.setImg_nav("");
		objnav.setImg_hint("");
		objnav.setNav_class("com.fenrotro.activity.my.ListUserPwdActivity");
		objnav.setNav_group("1");
		lobj.add(objnav);
		
		//"b_googleplay","1"是Google-play打包
		if(!"1".equals(KDCommon.getInstance().getStr(getResources().getString(R.string.b_googleplay)))){
			objnav=new NavEntity();
			objnav.setName("版本更新");
			objnav.setHint("版本更新");
			objnav.setImg_nav("");
			objnav.setImg_hint("");
			objnav.setNav_class("checkUpdate");
			objnav.setNav_group("1");
			lobj.add(objnav);
		}
	}
	
	@Override
	protected void getData() {
		super.getData();
		mgruinfoDao = new MgrUInfoDao(this);
		lobj=new ArrayList<NavEntity>();
		
		initObjs();
		
		if(itemAdapter==null){
			itemAdapter=new NavAdapter(MyActivity.this,lobj,R.layout.layout_list_item_nav,R.layout.layout_list_item_nav_divide);
			lv_pull2refresh.setAdapter(itemAdapter);  
		} else {
			itemAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void queryData() {
		super.queryData();
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.85f;
		window.setAttributes(lp);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark = false;
			}
		});
		progressDialog.show();
		
		
		// uparam_base, from the base class, is wrapped in braces to form the request body, e.g. a
		// base of 'a':'1' yields {'a':'1'}.
		final String udata_info = "{"+uparam_base+"}";

		
		new Thread() {
			public void run() {
				// 查询用户信息
				resultMyInfo = mgruinfoDao.trackMyInfo(udata_info);
				handler.sendEmptyMessage(2);
				
				progressDialog.dismiss();
			}
		}.start();
		
	}
	
	/**
	 * Compares the server's latest id with the installed version code. For example, installed 12
	 * and server 15 sets ver_server to 15 and posts TIP_UPDATE, while server 12 sets it to 12 and
	 * posts TIP_UnUPDATE. app_kno must parse as an int, or parseInt throws before the thread
	 * starts.
	 */
	private void checkUpdate() {
        updateDao = new  UpdateVersionDao(MyActivity.this); 
		MyApplication application = (MyApplication) this.getApplication();
		final int ver_i = application.getVersionCode_i();
		final String ver_s = application.getVersionCode_s();
		final Integer k_no = Integer.parseInt(this.getResources().getString(R.string.app_kno));
		new Thread(){
			public void run() {
				resultDesc = updateDao.findMaxUpdateVersion(ver_s,k_no);
				// When the server call fails, no message is posted and the user sees nothing.
				if (!resultDesc.isSuccess()) return;//服务器返回异常,弃权处理
				bean = (UpdateVersion)resultDesc.getData();
				final int id = bean.getId();
				if (id > ver_i) {
					ver_server = id;
					handler.sendEmptyMessage(TIP_UPDATE);
				} else {
					ver_server = ver_i;
					handler.sendEmptyMessage(TIP_UnUPDATE);
				}
			};
		}.start();
	}
	
	private void untipUpdate() {
        Toast.makeText(MyActivity.this, "你当前已经是最新版本"+"("+ver_server+")", Toast.LENGTH_SHORT).show();
    }
	/**
	 * Expects a JSONObject whose "data" array holds at least one row and uses only the first row.
	 * All fields are read before any view is set, so a missing key leaves both texts unchanged.
	 * For example, uc_cnt "" and uc_money 12.8 give "0张共12元", because intValue truncates.
	 */
	private void initQueryData() {

		if(resultMyInfo==null)
			return;
		
		JSONObject r;
		try {
			r = (JSONObject)resultMyInfo.getData();
		
			JSONArray rows;
			rows =r.getJSONArray("data");
			if(rows.length()==0)
				return;
			
			JSONObject o;
			
			o = (JSONObject)r.getJSONArray("data").get(0);
			
			String uid=o.getString("id");
			Integer uk_no = Integer.valueOf(o.getInt("k_no"));
			String uname = o.getString("uname");
			String ucode = o.getString("ucode").replaceAll("会员", "");
			Double uscore = KDCommon.parseDouble(o.getString("uscore"));
			String uc_cnt=o.getString("uc_cnt");
			if("".equals(uc_cnt))
				uc_cnt="0";
			Double uc_money = KDCommon.parseDouble(o.getString("uc_money"));
			String unew_money = o.getString("unew_money");
			
			TextView tvcoupon_value=(TextView)findViewById(R.id.tvcoupon_value);
			tvcoupon_value.setText(uc_cnt+"张共"+uc_money.intValue()+"元");
			
			TextView tvvantages_value=(TextView)findViewById(R.id.tvvantages_value);
			tvvantages_value.setText((""+uscore.intValue()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads bean, which checkUpdate sets before posting TIP_UPDATE. It joins the version name and
	 * the update text with a CRLF between two labels.
	 */
	private String getUpdateInfo() {
        final String versionName = bean.getVersionName();
        final String updateText = bean.getUpdateText();
        return getString(R.string.tle_soft_message)+" "+versionName+"\r\n"+getString(R.string.tle_update_content)+updateText;
    }
	
	/**
	 * Posts notification 0, which opens UpdateAppActivity with the update text, the URL and the
	 * prompt-download flag. Reusing id 0 replaces any earlier update notification.
	 * FLAG_CANCEL_CURRENT also discards the previous pending intent, so the old extras are not
	 * reused.
	 */
	public void tipUpdate() {
		
        Toast.makeText(this, "正在准备更新kk最新版本"+"("+ver_server+")，请稍等......", Toast.LENGTH_SHORT).show();

        Intent intent =  new Intent(this, UpdateAppActivity.class);
        intent.putExtra("updateInfo", getUpdateInfo());
        intent.putExtra("url", bean.getUrl());
        intent.putExtra("downloadFlags", DownloadUpdateService.PROMPT_DOWNLOAD);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pI = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder;
		// Android 8.0 and later require a channel. Creating channel "1" again on later calls keeps
		// the existing one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//设置Android 8.0通知渠道的属性
			NotificationChannel channel = new NotificationChannel("1", "name", NotificationManager.IMPORTANCE_HIGH);
			//注册通知渠道
			notificationManager.createNotificationChannel(channel);
			//给用户的通知加上渠道的标识符
			builder = new NotificationCompat.Builder(MyActivity.this, "1");
		} else {
			//不使用通知渠道直接创建
			builder = new NotificationCompat.Builder(MyActivity.this);
		}
		builder.setContentTitle(getString(R.string.discovery));
		builder.setContentText(getString(R.string.detail));
		builder.setSmallIcon(R.drawable.tbs_btn_bill_selected);
		builder.setContentIntent(pI);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		Notification notification = builder.getNotification();
		// These assignments replace, not add to, whatever defaults and flags the builder set.
		// AUTO_CANCEL removes the notification when tapped, and NO_CLEAR keeps "clear all" from
		// removing it.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_NO_CLEAR;
		notificationManager.notify(0, notification);
    }
	
	/**
	 * Linear search over kvs that returns the value of the first matching key, or "" when none
	 * matches.
	 */
	private String getKvs(String k) {
		for (WebKv kv : kvs) {
			if (!k.equals(kv.getK()))continue;
			return kv.getV();
		}
		return "";
	}
	
	/**
	 * Same dialog and cancel handling as queryData, but requests a share link for one channel. For
	 * example, uchannel "qq" gives the body {<base>,'uchannel':'qq'}. The result reaches the
	 * handler as code 61.
	 */
	private void getcouponurl(final String uchannel) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.85f;
		window.setAttributes(lp);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark = false;
			}
		});
		progressDialog.show();
		
		final String uchannel_info = "'uchannel':'"+uchannel+"'";
		final String udata_info = "{"+uparam_base+","+uchannel_info+"}";
		
		new Thread() {
			public void run() {
				// 获取分享链接
				resultMyInfo = mgruinfoDao.trackMyShareLink(udata_info);
				handler.sendEmptyMessage(msg_sharedata_successful);
				progressDialog.dismiss();
			}
		}.start(); 
	}
	
	/**
	 * Shows the share sheet and maps each tapped channel view id to a channel string for
	 * getcouponurl. The two if chains test distinct ids, so a tap triggers at most one request.
	 */
	private void share_coupon() {
		String url="https://www.baidu.com";
		ShareAlert.showAlert(this,url, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.layout_public_webchat) {
					getcouponurl("public_webchat");
				} else if (id == R.id.layout_public_qq) {
					getcouponurl("public_qq");
				}
				
				if (id == R.id.layout_webchat) {
					getcouponurl("webchat");
				} else if (id == R.id.layout_qq) {
					getcouponurl("qq");
				} else if (id == R.id.layout_whatsapp) {
					getcouponurl("whatsapp");
				} else if (id == R.id.layout_line) {
					getcouponurl("line");
				} else if (id == R.id.layout_facebook) {
					getcouponurl("facebook");
				} else if (id == R.id.layout_twitter) {
					getcouponurl("twitter");
				}
			}
		});
	}
	
	/**
	 * Returns the current millisecond count, prefixed by key when it is not null. For example, key
	 * "img" gives "img" followed by the digits.
	 */
	private String buildTransaction(String key) {
		return key == null ? String.valueOf(System.currentTimeMillis())
				: key + System.currentTimeMillis();

	}
	
	public static boolean isNullOrEmpty(String str) {
		return str == null || "".equals(str);
	}
	
	/**
	 * True when the package manager has info for the package. GET_UNINSTALLED_PACKAGES also
	 * matches apps removed with their data kept. An unknown name yields false through the caught
	 * exception.
	 */
	private static boolean checkApkExist(Context context, String packageName) {
		if (isNullOrEmpty(packageName))
			return false;
		try {
			if (context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES) != null)
				return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
	
	/**
	 * Sleeps about 100 ms off the main thread and ignores interruption. onPostExecute then runs on
	 * the main thread to stop the refresh indicator.
	 */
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

			lv_pull2refresh.onRefreshComplete();
		}
	}
	

	private void exit() {
	}	
	

}
