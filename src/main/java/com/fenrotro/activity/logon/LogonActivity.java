/*
 * Login entry screen. If the "logon" preferences hold a non-empty uid, onCreate reads the saved
 * values and logon goes straight to HomeActivity without showing the form. Otherwise the form is
 * shown, and commitLogon encodes the name and password, calls MgrUInfoDao.phoneGReg on a worker
 * thread and posts msg_commitdata_successful to handler. On success, logon copies the returned
 * array into SysCache, the application's EmployeeInfo and the preferences, then opens
 * HomeActivity. A reply describing a new registration also opens ListUserInfoRegActivity.
 */
package com.fenrotro.activity.logon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.activity.MyApplication;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.util.JsonRNT;
import com.fenrotro.util.SysCache;
import com.teldavio.jyjyhk.R;

/*****************************************
 * 类描述：登录界面（应用入口），已登录过则直接进入主界面
 * <p>
 * *************************************** 
 */
public class LogonActivity extends Activity {
	/**
	 * Order matters: index i of the array returned by phoneGReg and of the saved preferences maps
	 * to keys[i]. logon reads positions 0 to 7 with these meanings.
	 */
	private static final String[] keys={"uid","uname_id","uname","employee_id","employee_name","site_id","site_name","b_guoji"};
	private EditText edt_uname;
	private EditText edt_upwd;
	private MgrUInfoDao mgrUInfoDao;
	public static final int msg_commitdata_successful=11;
	private ResultDesc result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp=getSharedPreferences("logon", MODE_PRIVATE);
		// The return skips initData and the dao, so a saved session never builds the form.
		if(!"".equals(sp.getString("uid", ""))){
			String[] v=new String[keys.length];
			// Keys missing from the preferences are read as "".
			for(int i=0;i<keys.length;i++) v[i]=sp.getString(keys[i], "");
			logon(v);
			return;
		}
		initData();
		mgrUInfoDao=new MgrUInfoDao(this);
	}

	private void initData() {
		this.setContentView(R.layout.layout_logon);
		((TextView)findViewById(R.id.topTitle)).setText(R.string.logon_title);
		edt_uname=(EditText)findViewById(R.id.edt_uname);
		edt_upwd=(EditText)findViewById(R.id.edt_upwd);
		findViewById(R.id.btnCommit).setOnClickListener(listener);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(listener);
	}

	private void commitLogon(){
		// Only the name is checked; an empty password is still sent.
		if("".equals(edt_uname.getText().toString())) {
			Toast.makeText(this,R.string.logon_uname_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		final String uname=JsonRNT.getInstance().rntEncode(edt_uname.getText().toString());
		final String upwd=JsonRNT.getInstance().rntEncode(edt_upwd.getText().toString());

		final ProgressDialog progressDialog = new ProgressDialog(LogonActivity.this);
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		// kno is inserted without quotes, unlike the other values. uname and pwd are the rntEncode
		// results.
		final String udata_info="{'uwebname':'"+getString(R.string.web_name)+"','kno':"+getString(R.string.app_kno)+",'uname':'"+uname+"','pwd':'"+upwd+"','from_way':'android'}";

		new Thread(){
			public void run(){
				// Runs off the main thread. result is shared with the handler, which reads it once
				// this message arrives.
				result=mgrUInfoDao.phoneGReg(udata_info);
				handler.sendEmptyMessage(msg_commitdata_successful);
				progressDialog.dismiss();
			}
		}.start();
	}

	// 保存登录信息，进入主界面
	private void logon(Object[] v){
		SysCache cache=SysCache.getInstance();
		cache.setUid((String)v[0]);
		cache.setUname_id((String)v[1]);
		cache.setK_no(getString(R.string.app_kno));
		cache.setUweb_name(getString(R.string.web_name));
		EmployeeInfo employee=((MyApplication)getApplication()).getEmployee();
		employee.setUid((String)v[0]);
		employee.setUname_id((String)v[1]);
		employee.setUname((String)v[2]);
		employee.setEmployee_id((String)v[3]);
		employee.setEmployee_name((String)v[4]);
		employee.setSite_id((String)v[5]);
		employee.setSite_name((String)v[6]);
		employee.setB_guoji((String)v[7]);
		SharedPreferences.Editor editor=getSharedPreferences("logon", MODE_PRIVATE).edit();
		// Writes the same eight values back, so the next launch takes the saved-session path in
		// onCreate.
		for(int i=0;i<keys.length;i++) editor.putString(keys[i], (String)v[i]);
		editor.commit();
		// finish removes this screen, so pressing back in HomeActivity does not return to the
		// login form.
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	// 登记个人信息界面，显示在主界面之上
	private void regUserInfo(Object[] v){
		Intent intent=new Intent(this, ListUserInfoRegActivity.class);
		intent.putExtra("uid", (String)v[0]);
		intent.putExtra("uname_id", (String)v[1]);
		// usite_id takes index 5, the site id. The email and WeChat fields start empty, with
		// ub_email set to '0'.
		intent.putExtra("usite_id", (String)v[5]);
		intent.putExtra("uemail", "");
		intent.putExtra("ub_email", "0");
		intent.putExtra("ulink_wx", "");
		startActivity(intent);
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==msg_commitdata_successful){
				if(result.isSuccess()){
					// logon runs first, so the registration screen opens after HomeActivity has
					// been started and appears above it.
					logon((Object[])result.getData());
					// phoneGReg 注册了新账号（而非登录）时，接着登记个人信息
					if("注册成功".equals(result.getDesc())) regUserInfo((Object[])result.getData());
				}else{
					Toast.makeText(LogonActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnCommit:
					commitLogon();
					break;
				case R.id.tv_forget_pwd:
					Intent intent=new Intent(LogonActivity.this, BackPwdActivity.class);
					// Whatever name is typed is passed along to prefill the password recovery
					// screen.
					intent.putExtra("g_uname", edt_uname.getText().toString());
					startActivity(intent);
					break;
			}
		}
	};

}
