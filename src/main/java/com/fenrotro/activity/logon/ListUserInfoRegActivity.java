/*
 * Collects contact details for an account and submits them with ids passed in the launching
 * intent's extras. The phone field is prefilled and locked when an "uphone" extra is present. City
 * and postcode are hidden unless the kb_gj resource equals "1". On commit every value is encoded
 * and assembled with the extras into a single-quoted JSON-like string. That string goes to
 * KhanDao.updateUserInfo on a worker thread behind a cancelable progress dialog. The result
 * returns through a field and a handler message, which dialogMark suppresses after a cancel. On
 * success the activity finishes with result code 11.
 */
package com.fenrotro.activity.logon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.KhanDao;
import com.fenrotro.util.JsonRNT;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

/*****************************************
 * 类描述：登记个人信息
 * <p>
 * *************************************** 
 */
 public class ListUserInfoRegActivity extends Activity {
	private Bundle fbundle=null;
	private EditText edtacc_man,edtacc_phone,edtacc_city,edtacc_addr,edtacc_postcode;
	private KhanDao khanDao;
	AlertDialog mLoading;
	private ResultDesc result;
	/**
	 * Used both as the handler's message code and as the activity result code on success.
	 */
	public static final int msg_upload_successful=11;

	protected EmployeeInfo employee=null;
	private Integer g_b_email=0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		getData();
	}

	private void initData() {
		this.setContentView(R.layout.list_userinforeg);
		RelativeLayout layout_status = (RelativeLayout)findViewById(R.id.layout_status);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if(currentapiVersion >= Build.VERSION_CODES.KITKAT){
			//将状态栏设置为透明色
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		else{
			layout_status.setVisibility(View.GONE);
		}

		findViewById(R.id.topLeftBtn).setBackgroundResource(R.drawable.nav_logo_white);
		((TextView)findViewById(R.id.topTitle)).setText(R.string.reg_hint_fullinfo);

		//得到bundle
		this.fbundle=this.getIntent().getExtras();

		// Must run after fbundle is assigned, since it reads "uphone" from the extras.
		initDataInfo();

		findViewById(R.id.btnCommit).setOnClickListener(listener);

	}

	//初始化基础数据
	private void initDataInfo() {
		edtacc_man=(EditText)this.findViewById(R.id.edtacc_man);
		edtacc_phone=(EditText)this.findViewById(R.id.edtacc_phone);
		edtacc_city=(EditText)this.findViewById(R.id.edtacc_city);
		edtacc_addr=(EditText)this.findViewById(R.id.edtacc_addr);
		edtacc_postcode=(EditText)this.findViewById(R.id.edtacc_postcode);
		//监听
		edtacc_addr.setOnEditorActionListener(edtlistener);

		// When a phone is passed in, the field is filled and disabled, so that number is what gets
		// submitted.
		String uphone=KDCommon.getInstance().getStr(this.fbundle.getString("uphone"));

		if(!"".equals(uphone)){
			edtacc_phone.setText(uphone);
			edtacc_phone.setEnabled(false);
		}

		//kb_gj 不为 1 时隐藏市区和邮编
		if(!"1".equals(this.getResources().getString(R.string.kb_gj))){
			//市区
			TextView tv_acc_city=(TextView)this.findViewById(R.id.tv_acc_city);
			// Hidden fields are still read on commit and normally contribute empty strings.
			tv_acc_city.setVisibility(View.GONE);
			edtacc_city.setVisibility(View.GONE);
			//邮编
			TextView tv_acc_postcode=(TextView)this.findViewById(R.id.tv_acc_postcode);
			tv_acc_postcode.setVisibility(View.GONE);
			edtacc_postcode.setVisibility(View.GONE);
		}
	}

	private void getData() {
		khanDao=new KhanDao(this);
	}

	// //////////////////////////////////////方法响应区////////////////////////////////////////////
	//编辑完成调用
	private TextView.OnEditorActionListener edtlistener=new TextView.OnEditorActionListener(){
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (v.getId()) {
				case R.id.edtacc_addr:
					// IME_NULL, sent for the Enter key, moves focus from the address to the
					// postcode field.
					if (actionId == EditorInfo.IME_NULL) {
						edtacc_postcode.requestFocus();
					}
					break;
				default:
					break;
			}

			// Returning false leaves the event unconsumed so default handling still runs.
			return false;
		}
	};

	private View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnCommit:
					updatedata();
					break;
				default: break;
			}
		}
	};

	private boolean dialogMark=true;//加载效果标志
	private void updatedata() {
		String account_phone=edtacc_phone.getText().toString();
		String account_man=edtacc_man.getText().toString();
		String account_addr=edtacc_addr.getText().toString();
		String account_city=edtacc_city.getText().toString();
		String account_postcode=edtacc_postcode.getText().toString();
		// getString returns null when an extra is absent; encodeValue keeps it null, and
		// concatenation then writes the text null inside the quotes.
		String ulink_wx=this.fbundle.getString("ulink_wx");
		String uemail=this.fbundle.getString("uemail");
		String ub_email=this.fbundle.getString("ub_email");
		//单引号需要编码
		account_addr=JsonRNT.getInstance().rntEncode(account_addr);
		account_phone=encodeValue(account_phone);
		account_man=encodeValue(account_man);
		account_city=encodeValue(account_city);
		account_postcode=encodeValue(account_postcode);
		ulink_wx=encodeValue(ulink_wx);
		uemail=encodeValue(uemail);
		ub_email=encodeValue(ub_email);
		// Linkman is the only required field, and the check runs on the already-encoded value.
		if("".equals(account_man)){
			Toast.makeText(this, R.string.b_must_input_acc_man, Toast.LENGTH_SHORT).show();
			return;
		}

		//加载
		final ProgressDialog progressDialog = new ProgressDialog(ListUserInfoRegActivity.this);
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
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
				dialogMark=false;
			}
		});
		//显示
		progressDialog.show();
		//参数
		String uweb_name=getResources().getString(R.string.web_name);
		String kno=getResources().getString(R.string.app_kno);
		//默认代理网点数据
		String uid=this.fbundle.getString("uid");
		String uname_id=this.fbundle.getString("uname_id");
		String usite_id=this.fbundle.getString("usite_id");
		//json字符串
		String user_info="'k_no':'"+kno+"','phone':'"+account_phone+"','linkman':'"+account_man+"','address':'"+account_addr+"','nation':'"+"','city':'"
				+account_city+"','post_code':'"+account_postcode+"','email':'"+uemail+"','b_email':'"+ub_email+"','link_wx':'"+ulink_wx+"'";
		// The k_no value appears twice, quoted as 'k_no' and unquoted as 'kno', and 'nation' is
		// always sent empty.
		final String udata_info="{'uid':'"+uid+"','uname_id':'"+uname_id+"','usite_id':'"+usite_id+"','uweb_name':'"+uweb_name+"','kno':"+kno+","+user_info+"}";

		new Thread(){
			public void run(){
				// Blocking call kept off the UI thread; result is set before the message is
				// posted.
				result=khanDao.updateUserInfo(udata_info);
				handler.sendEmptyMessage(msg_upload_successful);
				progressDialog.dismiss();
			}
		}.start();

	}

	/**
	 * Null in, null out; any other value is encoded by JsonRNT.
	 */
	private String encodeValue(String value) {
		if(value==null) return null;
		return JsonRNT.getInstance().rntEncode(value);
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==msg_upload_successful){
				//查询就取消加载效果
				if(!dialogMark){
					// Skips exactly one result after a cancel, then re-arms for the next commit.
					dialogMark=true;
					return;
				}
				if(result.isSuccess()){
					Toast.makeText(ListUserInfoRegActivity.this, R.string.hint_save_successful, Toast.LENGTH_SHORT).show();
					// The caller sees 11 rather than RESULT_OK, so it must compare against
					// msg_upload_successful.
					setResult(msg_upload_successful);
					ListUserInfoRegActivity.this.finish();
				}else{
					// On failure the form stays open so the user can correct it and commit again.
					Toast.makeText(ListUserInfoRegActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
