/*
 * Shows the user's email address and whether they accept email, and saves changes to them.
 * queryData loads the profile on a worker thread and posts GET_DATA, and the handler copies it
 * into userObj and the form. The commit button calls updatedata, which rebuilds the full record
 * from userObj plus the edited email and flag, saves it on another thread and posts UPDATA_DATA.
 * Both paths share result, which the worker writes before posting, and dialogMark, which a
 * cancelled dialog clears.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.activity.BaseActivity;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.util.JsonRNT;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

public class ListUserInfoActivity extends BaseActivity {

	/**
	 * Static and created in getData; both the load and the save go through it.
	 */
	private static MgrUInfoDao mgruinfoDao = null;

	// Empty until a load succeeds, so a save before that (or after a cancelled load) is refused.
	private EmployeeInfo userObj = new EmployeeInfo();
	AlertDialog mLoading;
	protected EmployeeInfo employee = null;

	private ResultDesc result;
	/**
	 * Message codes posted by the worker threads: GET_DATA after the load, UPDATA_DATA after the
	 * save.
	 */
	public static final int GET_DATA = 1;
	public static final int UPDATA_DATA = 2;
	private EditText edtacc_email;
	private RadioButton ra_b_accept, ra_b_unaccept;

	/**
	 * The radio buttons also use this listener, but they fall to default, so clicking one only
	 * changes its own checked state.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.topLeftBtn:
				ListUserInfoActivity.this.setResult(RESULT_CANCELED);
				ListUserInfoActivity.this.finish();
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
		setContentView(R.layout.list_userinfo);
		TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
		topLeftBtn.setOnClickListener(listener);
		((TextView) this.findViewById(R.id.topTitle)).setText(R.string.more_userinfo);
		this.findViewById(R.id.btnCommit).setOnClickListener(listener);
	}

	@Override
	protected void getData() {
		super.getData();
		mgruinfoDao = new MgrUInfoDao(this);

		// Views are looked up here, so getData needs the layout that initData sets.
		edtacc_email = (EditText) this.findViewById(R.id.edtacc_email);
		ra_b_accept = (RadioButton) this.findViewById(R.id.ra_b_accept);
		ra_b_unaccept = (RadioButton) this.findViewById(R.id.ra_b_unaccept);
		ra_b_accept.setOnClickListener(listener);
		ra_b_unaccept.setOnClickListener(listener);
		// Not accepting is shown until a successful load says otherwise.
		ra_b_unaccept.setChecked(true);
	}

	private boolean dialogMark = true;

	@Override
	protected void queryData() {
		super.queryData();

		ProgressDialog loading = new ProgressDialog(ListUserInfoActivity.this);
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

		final String udata = "{" + uparam_base + "}";
		new Thread() {
			public void run() {
				result = mgruinfoDao.getuinfo(udata);
				// Posted only after result holds the load's outcome.
				handler.sendEmptyMessage(GET_DATA);
				loading.dismiss();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA:
				// 对话框已被取消，丢弃本次结果
				if (!dialogMark) {
					dialogMark = true;
					return;
				}

				if (result.isSuccess()) {
					// The data is cast to EmployeeInfo; only a b_email of exactly "1" checks
					// accept, and any other value, null included, checks unaccept.
					userObj = (EmployeeInfo) result.getData();
					edtacc_email.setText(userObj.getEmail());
					if ("1".equals(userObj.getB_email())) {
						ra_b_accept.setChecked(true);
					} else {
						ra_b_unaccept.setChecked(true);
					}

				} else {
					userObj = new EmployeeInfo();
					Toast.makeText(ListUserInfoActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			case UPDATA_DATA:
				// On success the screen closes after the toast; on failure it stays open so the
				// user can try again.
				if (result.isSuccess()) {
					Toast.makeText(ListUserInfoActivity.this, R.string.hint_save_successful, Toast.LENGTH_SHORT).show();
					ListUserInfoActivity.this.finish();
				} else {
					Toast.makeText(ListUserInfoActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				;
			}
		}
	};

	/**
	 * Phone, linkman, address and post code are sent back as loaded, and only the email and the
	 * flag come from the form; b_email is "0" when unaccept is checked, else "1".
	 */
	private void updatedata() {
		final String phone, acc_man, acc_address, post_code, acc_email, b_email;
		phone = userObj.getUphone();
		acc_man = userObj.getLinkman();
		acc_address = userObj.getAddress();
		post_code = userObj.getPost_code();
		acc_email = edtacc_email.getText().toString();
		b_email = (ra_b_unaccept.isChecked() ? "0" : "1");
		// Only an empty or missing linkman blocks the save. This happens after a failed load, where the
		// record is new.
		if ("".equals(KDCommon.getInstance().getStr(acc_man))) {
			Toast.makeText(ListUserInfoActivity.this, R.string.b_must_input_acc_man, Toast.LENGTH_SHORT).show();
			return;
		}
		ProgressDialog loading = new ProgressDialog(ListUserInfoActivity.this);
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

		// Each field goes between single quotes in JSON-like text; only the email passes through
		// rntEncode, and nation and city are always sent empty.
		StringBuilder param_params = new StringBuilder();

		param_params.append("'phone':'" + phone + "',");
		param_params.append("'linkman':'" + acc_man + "',");
		param_params.append("'address':'" + acc_address + "',");
		param_params.append("'nation':'',");
		param_params.append("'city':'',");
		param_params.append("'post_code':'" + post_code + "',");
		param_params.append("'email':'" + JsonRNT.getInstance().rntEncode(acc_email) + "',");
		param_params.append("'b_email':'" + b_email + "'");

		// The base parameters come first, then the fields, e.g.
		// {<base>,'phone':'…',…,'b_email':'1'}.
		final String udata_info = "{" + uparam_base + "," + param_params.toString() + "}";
		new Thread() {
			public void run() {
				// The save runs off the main thread; result is assigned before UPDATA_DATA is
				// posted.
				result = mgruinfoDao.updateuinfo(udata_info);
				handler.sendEmptyMessage(UPDATA_DATA);
				loading.dismiss();
			}
		}.start();
	}
}
