/*
 * Shows one pushed message and lets the user mark it as read. initData picks a title from the
 * bundle's msg_type. getData creates the DAO. queryData loads the message text on a worker thread.
 * The Read button calls confirmRead. Both workers store their reply in resultDesc and post a code
 * to handler, which updates the screen on the main thread. dialogMark lets a cancelled progress
 * dialog suppress the next result.
 */
package com.teldavio.umengpush;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.activity.BaseActivity;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.teldavio.jyjyhk.R;

public class MsgDlgActivity extends BaseActivity {

	/**
	 * Created in getData. Used from the worker threads of queryData and confirmRead, so it must
	 * exist before either runs.
	 */
	private MgrUInfoDao invokeDao = null;
	/**
	 * Written by a worker thread just before it posts to handler. The handler reads whichever call
	 * finished last.
	 */
	private ResultDesc resultDesc;
	/**
	 * Set false when the user cancels a progress dialog. The handler then drops one result and
	 * sets it back to true.
	 */
	private boolean dialogMark = true;
	
	public void initb_public() {
		super.initb_public();
		// Assigned after the base call, so this value wins over anything the base sets.
		b_public = true;
	}
	@Override
	protected void initData() {
		super.initData();
		//设置布局
		setContentView(R.layout.activity_msgdlg);
		this.findViewById(R.id.topLeftBtn).setBackgroundResource(R.drawable.nav_logo);
		TextView title = ((TextView) this.findViewById(R.id.topTitle));
		
		// The "equals" calls are made on the literals, so a missing msg_type is safe. Any value
		// other than "2" to "6", including null, keeps the generic push_msg title. For example,
		// "4" gives push_msg_disp.
		String msgtype = fbundle.getString("msg_type");
		String tlename = getResources().getString(R.string.push_msg);
		if ("2".equals(msgtype)) {
			tlename = getResources().getString(R.string.push_msg_send);
		} else if ("3".equals(msgtype)) {
			tlename = getResources().getString(R.string.push_msg_come);
		} else if ("4".equals(msgtype)) {
			tlename = getResources().getString(R.string.push_msg_disp);
		} else if ("5".equals(msgtype)) {
			tlename = getResources().getString(R.string.push_msg_sign);
		} else if ("6".equals(msgtype)) {
			tlename = getResources().getString(R.string.push_msg_zqd);
		}
		title.setText(tlename);
		
		Button commit = (Button) findViewById(R.id.btnCommit);
		commit.setOnClickListener(listener);
	}
	@Override
	protected void getData() {
		super.getData();
		invokeDao = new MgrUInfoDao(this);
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
				dialogMark = false;
			}
		});
		progressDialog.show();
		
		// For a msg_id of 17, this produces the request "{" + uparam_base + ",'data_id':'17'}"
		// with single-quoted keys.
		String data_id = "'data_id':'" + fbundle.getString("msg_id") + "'";
		
		final String udata_info = "{" + uparam_base + "," + data_id + "}";
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread. Code 2 tells the handler to show the loaded text.
				resultDesc = invokeDao.phoneGTrackPush(udata_info);
				handler.sendEmptyMessage(2);
				progressDialog.dismiss();
			}
		}.start();
	}
	
	/**
	 * 确认已读消息
	 */
	private void confirmRead() {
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
				dialogMark = false;
			}
		});
		progressDialog.show();
		
		String data_id = "'data_id':'" + fbundle.getString("msg_id") + "'";
		
		final String udata_info = "{" + uparam_base + "," + data_id + "}";
		new Thread() {
			@Override
			public void run() {
				// Code 11 tells the handler to report the read result and close the screen.
				resultDesc = invokeDao.phoneGCommitPushRead(udata_info);
				handler.sendEmptyMessage(11);
				progressDialog.dismiss();
			}
		}.start();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCommit://已读
				confirmRead();
				break;
			}
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2://查询
				// If the dialog was cancelled, the result is ignored and the flag is restored for
				// the next request.
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				if (resultDesc.isSuccess()) {
					String msgstr = (String) resultDesc.getData();
					((TextView) findViewById(R.id.tv_msgcontent)).setText(msgstr);
				} else {
					Toast.makeText(MsgDlgActivity.this, resultDesc.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 11:
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				// Whether the request succeeds or fails, a toast is shown and the activity then
				// finishes. A cancelled request returns early and does not finish.
				if (resultDesc.isSuccess()) {
					Toast.makeText(MsgDlgActivity.this, R.string.hint_read_successful, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MsgDlgActivity.this, resultDesc.getDesc(), Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			}
		};
	};
	/**
	 * 框架页跳转
	 * @param v
	 */
	public void gotoMainActivity(View v) {
		// Opens HomeActivity without finishing this screen. Its View parameter matches the form of
		// an onClick handler.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 屏蔽返回键
	 */
	@Override
	public void onBackPressed() {
		
	}
}
