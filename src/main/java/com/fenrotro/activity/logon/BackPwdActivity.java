/*
 * Shows a password-reset screen where the user enters a user name, prefilled from the launching
 * intent's "g_uname" extra. On commit, the name must be non-empty. It is then encoded and wrapped
 * with the resource site name and number into a single-quoted JSON-like string. That string goes
 * to KhanDao.backUserPwd on a worker thread while a cancelable progress dialog shows. The worker
 * stores the ResultDesc in a field and posts msg_commitdata_successful to the UI-thread handler.
 * The handler reads the result unless dialogMark says the dialog was canceled.
 */
package com.fenrotro.activity.logon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.KhanDao;
import com.fenrotro.util.JsonRNT;
import com.teldavio.jyjyhk.R;

/*****************************************
 * 类描述：重置密码界面
 * <p>
 * *************************************** 
 */
public class BackPwdActivity extends Activity {
	private EditText edt_uname;
	private static KhanDao khanDao;
	/**
	 * Message code 11, the only what value the handler acts on.
	 */
	public static final int msg_commitdata_successful=11;
	/**
	 * Written by the worker thread before it sends the message, then read by the handler on the UI
	 * thread.
	 */
	private ResultDesc result;
	protected Bundle fbundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData reads "g_uname" from this bundle, so the activity expects to be started with
		// extras.
		fbundle=this.getIntent().getExtras();
		initData();
		getData();
	}

	private void initData() {
		this.setContentView(R.layout.layout_backpwd);

		//4.4或以上的手机，重新设置状态栏颜色为透明色
		RelativeLayout layout_status = (RelativeLayout)findViewById(R.id.layout_status);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// From KitKat (API 19) the status bar is made translucent; on older versions the status
		// spacer layout is removed instead.
		if(currentapiVersion >= Build.VERSION_CODES.KITKAT){
			//将状态栏设置为透明色
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		else{
			layout_status.setVisibility(View.GONE);
		}

		TextView topLeftBtn=((TextView)findViewById(R.id.topLeftBtn));
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_index);
		topLeftBtn.setOnClickListener(listener);
		((TextView)findViewById(R.id.topTitle)).setText(R.string.func_backpwd);

		edt_uname=(EditText)this.findViewById(R.id.edt_uname);
		String g_uname=this.fbundle.getString("g_uname");
		if(!"".equals(g_uname)){
			edt_uname.setText(g_uname);
		}

		findViewById(R.id.btnCommit).setOnClickListener(listener);
	}

	private void getData() {
		khanDao=new KhanDao(this);
	}

	/*****************************************
	 * 方法描述：校验用户名是否已填写
	 * 
	 * @return boolean ：用户名不为空时返回 true
	 * 
	 *         ***************************************
	 */
	private boolean canCommit() {
		// Only an exactly empty string is rejected, so a name of spaces passes.
		if("".equals(edt_uname.getText().toString())) {
			Toast.makeText(this,R.string.p_backpwd_uname, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void backUserPwd(){
		if(!canCommit()) return;

		// Encoded before it is placed inside single quotes in the request string below.
		final String uname=JsonRNT.getInstance().rntEncode(edt_uname.getText().toString());

		final ProgressDialog progressDialog = new ProgressDialog(BackPwdActivity.this);
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		// Back key cancels the dialog and fires the cancel listener, but touches outside do not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		//修改 window 背景 透明度
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 0.85f;// 透明度
		window.setAttributes(params);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Marks the pending answer to be ignored; the worker thread keeps running
				// regardless.
				dialogMark=false;
			}

		});

		progressDialog.show();

		//json字符串
		String uname_info="'uname':'"+uname+"','from_way':'android'";
		// For name abc this builds
		// {'uwebname':'<web_name>','kno':<app_kno>,'uname':'abc','from_way':'android'}, with kno
		// left unquoted.
		final String udata_info="{'uwebname':'"+getResources().getString(R.string.web_name)+"','kno':"+getResources().getString(R.string.app_kno)+","+uname_info+"}";

		new Thread(){
			public void run(){
				result=khanDao.backUserPwd(udata_info);
				// The result is assigned first, so the handler always sees the current answer.
				handler.sendEmptyMessage(msg_commitdata_successful);
				progressDialog.dismiss();
			}
		}.start();

	}

	/**
	 * True means show the next result; set false by a cancel and reset after one skipped message.
	 */
	private boolean dialogMark=true;
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==msg_commitdata_successful){
				//查询就取消加载效果
				if(!dialogMark){
					// Reset so the answer to a later commit is shown again.
					dialogMark=true;
					return;
				}
				if(result.isSuccess()){
					Toast.makeText(BackPwdActivity.this, R.string.hint_backpwd_commit_ok, Toast.LENGTH_LONG).show();
					// Tells the caller the reset request was accepted before closing.
					setResult(RESULT_OK);
					BackPwdActivity.this.finish();
				}else{
					// On failure the screen stays open and shows the description returned in
					// ResultDesc.
					Toast.makeText(BackPwdActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	private View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.topLeftBtn:
					// The back button closes without a request and reports RESULT_CANCELED.
					BackPwdActivity.this.setResult(RESULT_CANCELED);
					BackPwdActivity.this.finish();
					break;
				case R.id.btnCommit:
					backUserPwd();
					break;
			}
		}
	};

}
