/*
 * Hosts the app's home screen: a bottom tab bar of three fragments switched by a radio group, a
 * left drawer menu that opens other screens, and exit confirmation. At startup it fetches a
 * Firebase messaging token and uploads it with device details, asking for storage permission first
 * if needed. Share links are requested per channel from a share dialog. Both network calls run on
 * plain threads that store their result in a field, post a message code to the handler and dismiss
 * a progress dialog, while the shared dialogMark flag lets the handler ignore the result of a
 * cancelled request.
 */
package com.fenrotro.activity.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenrotro.activity.MyActivity;
import com.fenrotro.activity.MyApplication;
import com.fenrotro.activity.bill.SiteNews_Fragment;
import com.fenrotro.activity.express.Tracks_Fragment;
import com.fenrotro.activity.more.ListCoAddrActivity;
import com.fenrotro.activity.more.ListCoFeeActivity;
import com.fenrotro.activity.more.ListCoLinksActivity;
import com.fenrotro.activity.more.ListWeightVActivity;
import com.fenrotro.activity.my.Index_Fragment;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.WebKv;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.util.KDDevice;
import com.fenrotro.util.SysCache;
import com.fenrotro.util.dialog.ShareAlert;
import com.teldavio.jyjyhk.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends FragmentActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
	public FragmentTransaction ft;
	public FragmentManager fm;
	public String curFragmentTag = "";

	public static final String TAB_1 = "0";
	public static final String TAB_2 = "1";
	public static final String TAB_3 = "2";
	public static int REQUEST_REGISTRATION = 0x01;
	public static final int EXIT = 0x00;
	public static final int RE_LOGIN = 0x01;
	/**
	 * 网络 请求执行更新token
	 */
	public static final int UPDATA_DEVICETOKEN = 0x02;
	/**
	 * Message code the share-link worker posts to the handler once resultMyInfo is set.
	 */
	public static final int msg_sharedata_successful = 0x3d;
	public static final int MORE = 0x02;
	private int mExtarFlag = 0;
	private WindowManager wm;
	public int width;

	private FragmentTabHost tabHost;
	private Display display;
	private SiteNews_Fragment frmSiteNews;
	private Index_Fragment frmIndex;
	private Tracks_Fragment frmTracks;
	private RadioGroup radioGroup;
	private List<WebKv> kvs = null;
	/**
	 * Created once in onCreate before the view is built, because the token upload started from
	 * InitView runs its request through this object on a worker thread.
	 */
	private MgrUInfoDao invokeDao = null;
	/**
	 * Written by the share-link worker thread and read by the handler when
	 * msg_sharedata_successful arrives.
	 */
	private ResultDesc resultMyInfo;
	/**
	 * Written by the token-upload worker thread and read by the handler when UPDATA_DEVICETOKEN
	 * arrives.
	 */
	private ResultDesc resultDesc;
	/**
	 * Keeps the radio group and the tab host in step: each radio id maps to the tag given to its
	 * tab in InitView.
	 */
	private RadioGroup.OnCheckedChangeListener chklisten = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			ft = fm.beginTransaction();
			RadioButton rbt_index = (RadioButton)findViewById(R.id.radio_index);
			RadioButton rbt_tracks = (RadioButton)findViewById(R.id.radio_tracks);
			RadioButton rbt_sitenews = (RadioButton)findViewById(R.id.radio_sitenews);

			// All three labels are reset to grey first, so after the switch only the checked
			// button gets the main colour.
			rbt_index.setTextColor(getResources().getColor(R.color.font_color_main_grey));
			rbt_sitenews.setTextColor(getResources().getColor(R.color.font_color_main_grey));
			rbt_tracks.setTextColor(getResources().getColor(R.color.font_color_main_grey));
			switch (checkedId) {
				case R.id.radio_index:
					tabHost.setCurrentTabByTag("index");
					break;
				case R.id.radio_sitenews:
					tabHost.setCurrentTabByTag("sitenews");
					break;
				case R.id.radio_tracks:
					tabHost.setCurrentTabByTag("tracks");
					break;
				default:
					break;
			}

			RadioButton rbt = (RadioButton) findViewById(checkedId);
			rbt.setTextColor(getResources().getColor(R.color.font_color_main));
			ft.commit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar is only requested from API 19 (KitKat) up, where the flag exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if(invokeDao == null)
			invokeDao = new MgrUInfoDao(this);
		setContentView(R.layout.layout_home);

		InitView();
	}

	private void InitView() {
		String dbksapp = getResources().getString(R.string.app_name)
				.replace("集运", "")						// 去除集运二字
				.replace("集運", "");						//去除繁体集運二字
		String other_jiyun = getResources().getString(R.string.tab_jiyun);
		// 动态布局底部菜单栏
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The tab host must be set up with its fragment manager and content container before any
		// tab is added.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 为每一Tab设置文字和内容
		tabHost.addTab(tabHost.newTabSpec("index").setIndicator(other_jiyun),
				Index_Fragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("sitenews").setIndicator("公告消息"),
				SiteNews_Fragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("tracks").setIndicator("4物流查询"),
				Tracks_Fragment.class, null);

		fm = getSupportFragmentManager();

		// The first tab and its radio button are selected before the listener is attached at the
		// next step, so this initial check does not run chklisten.
		tabHost.setCurrentTab(0);
		((RadioButton) findViewById(R.id.radio_index)).setChecked(true);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		radioGroup.setOnCheckedChangeListener(chklisten);

		// 随应用程序生命周期
		((MyApplication) getApplication()).setmMainActivity(this);

		initMenuData(dbksapp);
		initMenuClickListener();
		initUmengPush();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FragmentTabHost adds each tab's fragment under the tab's tag, so the current tab tag
		// finds the fragment that should receive the result.
		Fragment fragment =  fm.findFragmentByTag(tabHost.getCurrentTabTag());
		fragment.onActivityResult(requestCode, resultCode, data);
	}
	private void initUmengPush(){
		// The token arrives asynchronously; the completion listener runs on the main thread.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							// On failure the upload path still runs; updateToken returns at once
							// if the application holds no token.
							updateStatus("1");
							return;
						}else{
							// Get new FCM registration token
							String token = task.getResult();
							// The token is stored on the application before updateStatus, because
							// updateToken reads it from there.
							if(!"".equals(token)){
								((MyApplication) getApplication()).setDevice_token(token);
								updateStatus("2");
							}

						}
					}
				});
	}
	/**
	 * 初始化侧边栏信息
	 * @param dbksapp
	 */
	private void initMenuData(String dbksapp){
		TextView txtTitle = ((TextView)findViewById(R.id.userName));
		// The app name with both forms of the two characters removed gets the traditional form
		// appended back, so either form in the resource shows the same title.
		txtTitle.setText(dbksapp+"集運");

		TextView tvmyco = ((TextView)findViewById(R.id.tvmyco));
		tvmyco.setText("我的"+dbksapp);
	}
	
	/**
	 * 初始化侧边栏响应事件
	 */
	private void initMenuClickListener(){

		findViewById(R.id.layout_my).setOnClickListener(this); //点击我的

		findViewById(R.id.layout_coaddr).setOnClickListener(this);             //点击收货地址
		findViewById(R.id.layout_feecalc).setOnClickListener(this);             //点击运费测算
		findViewById(R.id.layout_weightV).setOnClickListener(this);             //点击量体测算
		findViewById(R.id.layout_contactus).setOnClickListener(this);           //点击联系我们
		findViewById(R.id.layout_exit).setOnClickListener(this);                //点击退出
	}
	/**
	 * on 展示侧边栏
	 */
	public void showLeftMenu() {

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		drawerLayout.openDrawer(Gravity.LEFT);
		//动态获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, used to size the drawer.
		int width = dm.widthPixels;
		//设置侧滑窗口宽度
		View view = findViewById(R.id.layout_left);
		ViewGroup.LayoutParams para;
		para = view.getLayoutParams();
		// The drawer panel takes 60% of the screen width, e.g. 1080 px gives 648 px.
		Double layW = width * 0.6;
		para.width = layW.intValue();
		view.setLayoutParams(para);

		drawerLayout.setDrawerShadow(R.drawable.shadow, Gravity.LEFT);
		drawerLayout.setFadingEdgeLength(para.width);
	}
	/**
	 * on 点击事件主函数
	 */
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_coaddr:                   //点击收货地址
			intent.setClass(HomeActivity.this,ListCoAddrActivity.class);
			startActivity(intent);
			break;

		case R.id.layout_contactus:               //点击联系我们
			intent.setClass(HomeActivity.this,ListCoLinksActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_coupon:             //点击推广
			share_coupon();
			break;
		case R.id.layout_exit:   //点击退出
			{
				final AlertDialog.Builder noticedialog = new AlertDialog.Builder(HomeActivity.this);
				noticedialog.setTitle(R.string.exit_app);
				noticedialog.setMessage(getString(R.string.exit_details));
				noticedialog.setIcon(android.R.drawable.ic_dialog_alert);
				noticedialog.setPositiveButton(R.string.btn_affirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						HomeActivity.this.finish();
						// System.exit ends the whole process after the activity finishes.
						System.exit(0);
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show().setCanceledOnTouchOutside(false);
			}


			break;

		case R.id.layout_feecalc:                            //点击运费测算
			intent.setClass(HomeActivity.this,ListCoFeeActivity.class);
			startActivity(intent);

			break;

		case R.id.layout_my:          //点击我的
			intent.setClass(HomeActivity.this,MyActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_weightV:    //点击量体测算
			intent.setClass(HomeActivity.this,ListWeightVActivity.class);
			startActivity(intent);

			break;
			default:
				break;
		}
	}



	private void getcouponurl(final String channel){

		// The dialog is cancelable; cancelling it clears dialogMark so the handler drops the reply
		// that arrives later.
		final ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha=0.85f;
		window.setAttributes(params);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark = false;
			}
		});
		progressDialog.show();

		// For channel "qq" this gives 'uchannel':'qq', and the request body becomes {<base
		// params>,'usite_id':'<site id>','uchannel':'qq'}, built with single quotes by string
		// joining.
		String type = "'uchannel':'"+channel+"'";

		EmployeeInfo user = ((MyApplication) getApplication()).getEmployee();

		String udata_s = SysCache.getInstance().parame_base();
		udata_s += ",'usite_id':'" + user.getSite_id() + "'";
		final String udata_info = "{"+ udata_s + "," + type+ "}";

		// The result is stored in resultMyInfo before msg_sharedata_successful is posted, and the
		// dialog is dismissed after posting.
		new Thread() {
			public void run() {
				resultMyInfo = invokeDao.trackMyShareLink(udata_info);
				handler.sendEmptyMessage(msg_sharedata_successful);
				progressDialog.dismiss();
			};
		}.start();
	}

	/**
	 * Linear search of kvs for the first entry whose key equals key; returns its value, or "" when
	 * no entry matches.
	 */
	private String getKvs(String key)
	{
		String ret = "";
		for (WebKv kv : kvs)
		{
			if(key.equals(kv.getK())) {
				ret = kv.getV();
				break;
			}
		}
		return ret;
	}

	/**
	 * 集运推广
	 */
	private void share_coupon() {
		ShareAlert.showAlert(HomeActivity.this,"https://www.baidu.com",//全局推广
				new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Each share-dialog entry id maps to one channel name passed to getcouponurl; ids
				// not listed do nothing.
				int id = v.getId();
				if (id == R.id.layout_public_webchat)
				{	

					getcouponurl("public_webchat");

				}
				else if (id == R.id.layout_public_qq)
				{	
					getcouponurl("public_qq");
				}

				if (id == R.id.layout_webchat) 
				{ 		//微信
					getcouponurl("webchat");
				} 
				else if (id == R.id.layout_qq) 
				{ 		//QQ
					getcouponurl("qq");
				}
				else if (id == R.id.layout_whatsapp)
				{
					getcouponurl("whatsapp");

				}
				else if (id == R.id.layout_line)
				{
					getcouponurl("line");
				}
				else if (id == R.id.layout_facebook)
				{
					getcouponurl("facebook");
				}
				else if (id == R.id.layout_twitter)
				{ 		//推文
					getcouponurl("twitter");
				}

			}
		});
	}
	/**
	 * Appends the current time in milliseconds to type, e.g. "img" becomes "img" followed by the
	 * millis; a null type gives the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();

	}

	/**
	 * 检测某APK包是否存在
	 * @param context
	 * @param packageName packageName
	 * @return
	 */
	private static boolean checkApkExist(Context context, String packageName) {
		// Null or empty package names count as not installed without asking the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES );
			return info != null;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name throws rather than returning null, so the catch gives false.
			return false;
		}
	}
	
	/**
	 * Uploads the push token with device details, but only once storage permission is held;
	 * otherwise it asks for it, and onPermissionsGranted calls back through updateStatus to try
	 * again.
	 */
	private void updateToken(EmployeeInfo employeeInfo,String status)
	{
		MyApplication application = ((MyApplication) getApplication());
		String device_token = application.getDevice_token();
		// Nothing is sent until a push token has been stored on the application.
		if("".equals(device_token)) return ;
	    if (EasyPermissions.hasPermissions(this, PERMS)) {
			try{
				String token_new = device_token,token_old="";
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				//获取用户ID(手机串号)
				String device_id = KDDevice.getInstance().getDeviceID(tm,getContentResolver(),this);//获取串号
				String versionName = application.getVersionCode_s();
				String k_no = "" + SysCache.getInstance().getK_no(); //K_NO

				String app_name = application.getSystemPackageName();//包名
				// The token is non-empty by this point, so token_new keeps the push token and
				// token_old receives the device id.
				if("".equals(device_token)){
					token_new = device_id;
				}else{
					token_old = device_id;
				}
				String deviceinfo = "";
				String p_base = SysCache.getInstance().parame_base();

				String mac_info = android.os.Build.BRAND + android.os.Build.MODEL;
				String mac_os = android.os.Build.VERSION.RELEASE;

				// Fields are joined as 'key':'value' pairs; k_ver is written as a bare number.
				deviceinfo = "'k_no':'" + k_no
						+ "','p_name':'" + app_name
						+ "','k_ver':1,'token_old':'" + token_old
						+ "','token_new':'" + token_new
						+ "','mac_info':'" + mac_info
						+ "','mac_os':'" +  mac_os
						+ "','app_ver':'" + versionName
						+ "','phone':'android','uname':'"
						+ employeeInfo.getUname() + "'";

				p_base += ",'usite_id':'" + employeeInfo.getSite_id() + "','from_way':'android'";

				// The result looks like {<base params>,'usite_id':'<site
				// id>','from_way':'android','k_no':'…',…,'uname':'<user name>'}.
				final String udata_info = "{" + p_base + "," + deviceinfo+"}";

				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.tle_loading));
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);

				Window window = progressDialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				params.alpha=0.85f;
				window.setAttributes(params);

				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogMark = false;
					}
				});
				progressDialog.show();
				// Same worker pattern as getcouponurl: store resultDesc, post UPDATA_DEVICETOKEN,
				// then dismiss the dialog.
				new Thread() {
					public void run() {
						resultDesc = invokeDao.phoneGCommitToken(udata_info);
						handler.sendEmptyMessage(UPDATA_DEVICETOKEN);
						progressDialog.dismiss();
					};
				}.start();
			}catch (Exception e)
			{
				// Any exception while building or starting the upload is only printed; no request
				// is sent and no message is posted.
				System.out.println("e = "+ e.toString());
			}
		}else{
	    	// EasyPermissions reports the answer through onRequestPermissionsResult below.
	    	EasyPermissions.requestPermissions(this, PERMISSION_STORAGE_MSG, PERMISSION_STORAGE_CODE, PERMS);
		}

	}

	/**
	 * Shared by both progress dialogs: a cancel sets it false, and the handler then drops the next
	 * result it receives and sets it back to true.
	 */
	private boolean dialogMark = true;

	/**
	 * Reads the logged-in employee from the application and passes it to updateToken along with
	 * status.
	 */
	private void updateStatus(String status){
		MyApplication application = ((MyApplication) getApplication());
		EmployeeInfo employeeInfo = application.getEmployee();
		updateToken(employeeInfo,status);
	}

	/**
	 * Runs on the main thread and reads results that worker threads stored in fields before
	 * posting. UPDATA_DEVICETOKEN pairs with the token upload; msg_sharedata_successful pairs
	 * with the share-link request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case UPDATA_DEVICETOKEN:
					// Worked case: the user cancels the progress dialog, dialogMark becomes false,
					// the worker still posts, and this branch resets the flag and returns without
					// a toast.
					if(!dialogMark)
					{
						dialogMark = true;
						return;
					}

					// A successful upload shows nothing; a failure shows the description returned
					// by the server.
					if(resultDesc.isSuccess()) {

					} else {
						Toast.makeText(HomeActivity.this, resultDesc.getDesc(), Toast.LENGTH_SHORT).show();
					}

					break;

				case msg_sharedata_successful:
					if(!dialogMark)
					{
						dialogMark =true;
						return;
					}

					// Only a failed share-link request is reported, as a short toast with its
					// description.
					if(!resultMyInfo.isSuccess()) {
						Toast.makeText(HomeActivity.this, resultMyInfo.getDesc(),Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
			}
		}
	};

	/**<返回键弹出退出>
	 */
	@Override
	public void onBackPressed() 
	{
		AlertDialog.Builder noticedialog = new AlertDialog.Builder(this);
		noticedialog.setTitle(R.string.exit_app);
		noticedialog.setMessage(getString(R.string.exit_details));
		noticedialog.setIcon(android.R.drawable.ic_dialog_alert);
		noticedialog.setPositiveButton(R.string.btn_affirm, new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				HomeActivity.this.finish();
				System.exit(0);
			}
		}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});
		// show() returns the dialog, whose buttons exist only after it is shown, so widths are set
		// afterwards.
		AlertDialog pmpExit = noticedialog.show();
		//获取宽高
		display = getWindowManager().getDefaultDisplay();
		// Each button takes 40% of the display width, e.g. 1080 px gives 432 px.
		int buttonWidth = (int) (display.getWidth() * 0.4);
		pmpExit.getButton(AlertDialog.BUTTON_POSITIVE).setWidth(buttonWidth);
		pmpExit.getButton(AlertDialog.BUTTON_NEGATIVE).setWidth(buttonWidth);
	}

	/**
	 * 生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	String PERMISSION_STORAGE_MSG = "请授予权限，否则影响部分使用功能";
	int PERMISSION_STORAGE_CODE = 10001;
	/**
	 * Storage write permission is the one checked before the token upload.
	 */
	String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Hands the system result to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Granting the permission reruns the token upload through updateStatus.
		updateStatus("1");
	}

	/**
	 * A denial does nothing, so no upload is sent this time.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
	}
}
