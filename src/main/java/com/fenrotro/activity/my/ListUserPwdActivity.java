/*
 * Changes the user's password. updatedata checks the three fields in order and stops at the first
 * problem with its own toast. It then sends the old and new password through the DAO on a worker
 * thread and posts UPDATA_DATA, and the handler shows the outcome and closes the screen on
 * success. queryData loads nothing here, and dialogMark lets the handler drop the result of a
 * cancelled save.
 */
package com.fenrotro.activity.my;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.activity.BaseActivity;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.util.JsonRNT;
import com.teldavio.jyjyhk.R;

public class ListUserPwdActivity extends BaseActivity {

	/**
	 * Static and created in getData; only the save uses it.
	 */
	private static MgrUInfoDao mgruinfoDao = null;
	AlertDialog mLoading;
	protected EmployeeInfo employee = null;

	private ResultDesc result;
	public static final int GET_DATA = 1;
	public static final int UPDATA_DATA = 2;
	/**
	 * Looked up in initData right after the layout is set, before updatedata can read them.
	 */
	private EditText edtpwd_old, edtpwd_new, edtpwd_affirm;

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.topLeftBtn:
				ListUserPwdActivity.this.setResult(RESULT_CANCELED);
				ListUserPwdActivity.this.finish();
				break;
			case R.id.btnCommit:
				updatedata();
				break;
			default:
				;
			}
		}
	};

	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.list_userpwd);
		TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
		topLeftBtn.setOnClickListener(listener);
		((TextView) this.findViewById(R.id.topTitle)).setText(R.string.more_changepwd);
		this.findViewById(R.id.btnCommit).setOnClickListener(listener);

		edtpwd_old = (EditText) this.findViewById(R.id.edtpwd_old);
		edtpwd_new = (EditText) this.findViewById(R.id.edtpwd_new);
		edtpwd_affirm = (EditText) this.findViewById(R.id.edtpwd_affirm);
	}

	@Override
	protected void getData() {
		super.getData();
		mgruinfoDao = new MgrUInfoDao(this);
	}

	private boolean dialogMark = true;

	/**
	 * Nothing is fetched before the form is shown.
	 */
	@Override
	protected void queryData() {
		super.queryData();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_DATA:
				// 对话框已被取消，丢弃本次结果
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				// On success the screen closes after the toast; on failure it stays open with the
				// entered values.
				if (result.isSuccess()) {
					Toast.makeText(ListUserPwdActivity.this, R.string.hint_save_successful, Toast.LENGTH_SHORT).show();
					ListUserPwdActivity.this.finish();
				} else {
					Toast.makeText(ListUserPwdActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				;
			}
		}
	};

	private void updatedata() {
		final String pwd_old, pwd_new, pwd_affirm;
		pwd_old = edtpwd_old.getText().toString();
		pwd_new = edtpwd_new.getText().toString();
		pwd_affirm = edtpwd_affirm.getText().toString();
		// Checks run in this order, e.g. old filled, new "abc" and confirm empty shows the confirm
		// prompt, not the mismatch one; only an exactly empty string fails, so spaces pass.
		if ("".equals(pwd_old)) {
			Toast.makeText(ListUserPwdActivity.this, R.string.pwd_old_input, Toast.LENGTH_SHORT).show();
			return;
		} else if ("".equals(pwd_new)) {
			Toast.makeText(ListUserPwdActivity.this, R.string.pwd_new_input, Toast.LENGTH_SHORT).show();
			return;
		} else if ("".equals(pwd_affirm)) {
			Toast.makeText(ListUserPwdActivity.this, R.string.pwd_affirm_input, Toast.LENGTH_SHORT).show();
			return;
		} else if (!pwd_new.equals(pwd_affirm)) {
			Toast.makeText(ListUserPwdActivity.this, R.string.pwd_new_affirm_diff, Toast.LENGTH_SHORT).show();
			return;
		}

		ProgressDialog loading = new ProgressDialog(ListUserPwdActivity.this);
		loading.setMessage(this.getString(R.string.tle_loading));
		loading.setIndeterminate(false);
		loading.setCancelable(true);
		loading.setCanceledOnTouchOutside(false);

		Window window = loading.getWindow(); // 得到对话框窗口
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = (float) 0.85; // 设置透明度
		window.setAttributes(wl);

		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialogMark = false;
			}
		});
		loading.show();

		StringBuilder param_params = new StringBuilder();
		// Both passwords go through rntEncode; the confirmation is only checked locally and never
		// sent.
		param_params.append("'pwd_old':'" + JsonRNT.getInstance().rntEncode(pwd_old) + "',");
		param_params.append("'pwd_new':'" + JsonRNT.getInstance().rntEncode(pwd_new) + "'");

		// The base parameters come first, then the two password fields, inside one pair of braces.
		final String udata_info = "{" + uparam_base + "," + param_params.toString() + "}";
		new Thread() {
			public void run() {
				// Blocking call kept off the main thread; result must be set before UPDATA_DATA is
				// posted.
				result = mgruinfoDao.updatePassword(udata_info);
				handler.sendEmptyMessage(UPDATA_DATA);
				// The dialog is dismissed after posting, and this call also runs when the user has
				// already cancelled it.
				loading.dismiss();
			}
		}.start();
	}
}
