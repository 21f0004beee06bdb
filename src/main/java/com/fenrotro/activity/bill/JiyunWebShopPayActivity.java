/*
 * Lets the user pay an order at a shop. The screen shows the fee and payment link from fbundle,
 * and tapping the link opens it. The user then enters a payment serial number, which CommitData
 * submits. CommitData builds a single-quoted JSON-like string from uparam_base and the order
 * fields, shows a cancelable progress dialog and calls BillsListDao.commitpay on a worker thread.
 * The thread stores the reply in result and posts COMMIT_DATA to handler. On the main thread the
 * handler either finishes with RESULT_OK or shows the server's description. dialogMark connects
 * the dialog's cancel listener to the handler.
 */
package com.fenrotro.activity.bill;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.activity.BaseActivity;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BillsListDao;
import com.fenrotro.util.JsonRNT;
import com.teldavio.jyjyhk.R;

/**
 * 网点支付：显示金额和支付链接，填入支付流水号后按 JiyunWebPayActivity.commitDataEx 的方式提交（pay_tye "shop"）。
 */
public class JiyunWebShopPayActivity extends BaseActivity {
	/**
	 * Message code posted by the worker thread; handleMessage only acts when msg.what equals this
	 * value.
	 */
	public static final int COMMIT_DATA = 11;
	private EditText edt_feeno;
	private BillsListDao orderDao;
	private ResultDesc result;
	/**
	 * Cleared when the user cancels the progress dialog. The handler then drops the next
	 * COMMIT_DATA reply and sets it back to true, so a later submission is handled normally.
	 */
	private boolean dialogMark = true;

	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.jiyun_web_shop_pay);
		TextView topLeftBtn = (TextView) findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
		topLeftBtn.setOnClickListener(listener);
		TextView topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText(R.string.shoppay_title);

		TextView txt_shop_fee = (TextView) findViewById(R.id.txt_shop_fee);
		// g_fee is formatted into the shoppay_fee string. The same bundle later supplies
		// g_paylink, g_orderid, g_cid, g_b_score and g_channelid.
		txt_shop_fee.setText(getString(R.string.shoppay_fee, fbundle.getString("g_fee")));
		TextView txt_shop_paylink = (TextView) findViewById(R.id.txt_shop_paylink);
		txt_shop_paylink.setText(fbundle.getString("g_paylink"));
		txt_shop_paylink.setOnClickListener(listener);

		edt_feeno = (EditText) findViewById(R.id.edt_feeno);
		Button btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(listener);
	}

	@Override
	protected void getData() {
		super.getData();
		// The dao has to exist before CommitData runs, because the worker thread calls it.
		orderDao = new BillsListDao(this);
	}

	@Override
	protected void CommitData() {
		String feeno = edt_feeno.getText().toString().trim();
		// Only a blank entry is rejected; any other text is sent as the serial number. For
		// example, "  " trims to "" and stops here with a toast.
		if ("".equals(feeno)) {
			Toast.makeText(this, R.string.shoppay_feeno_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only feeno goes through rntEncode; the bundle values are inserted as they are. rem is
		// always empty, b_pay_cust is always '1' and pay_tye is always 'shop'.
		String order_param_charge = "'orderid':'" + fbundle.getString("g_orderid") + "',"
				+ "'feeno':'" + JsonRNT.getInstance().rntEncode(feeno) + "','rem':'','b_pay_cust':'1',"
				+ "'cid':'" + fbundle.getString("g_cid") + "',"
				+ "'pay_tye':'shop','b_score':'" + fbundle.getString("g_b_score") + "',"
				+ "'channelid':'" + fbundle.getString("g_channelid") + "'";
		// Wrapped in braces with uparam_base first, giving {<base>,'orderid':'...', ...
		// ,'channelid':'...'}.
		final String udata_order = "{" + uparam_base + "," + order_param_charge + "}";

		queryDialog = new ProgressDialog(this);
		queryDialog.setMessage(getString(R.string.hint_upload_wait));
		queryDialog.setIndeterminate(false);
		queryDialog.setCancelable(true);
		queryDialog.setCanceledOnTouchOutside(false);
		Window window = queryDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.alpha = 0.8f;
		window.setAttributes(wlp);
		// Cancelling does not stop the worker thread; it only makes the handler skip that thread's
		// reply.
		queryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialogMark = false;
			}
		});
		queryDialog.show();

		new Thread() {
			@Override
			public void run() {
				// result is written here and read in handleMessage. The message is sent after the
				// assignment, so the handler sees this reply.
				result = orderDao.commitpay(udata_order);
				handler.sendEmptyMessage(COMMIT_DATA);
				queryDialog.dismiss();
			}
		}.start();
	}

	private void webPay() {
		Intent it = new Intent().setAction(Intent.ACTION_VIEW);
		// Whatever g_paylink holds is parsed as a URI and handed to any activity that can view it.
		it.setData(Uri.parse(fbundle.getString("g_paylink")));
		startActivity(it);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.topLeftBtn) {
				// Back returns RESULT_CANCELED so the caller can tell that no payment was
				// submitted.
				setResult(RESULT_CANCELED, new Intent());
				finish();
			} else if (vid == R.id.txt_shop_paylink) {
				webPay();
			} else if (vid == R.id.btn_commit) {
				CommitData();
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COMMIT_DATA) {
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				// Success closes the screen with RESULT_OK. Failure keeps it open so the user can
				// correct the serial number and submit again.
				if (result.isSuccess()) {
					Toast.makeText(JiyunWebShopPayActivity.this, R.string.hint_commit_order_successful,
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					Toast.makeText(JiyunWebShopPayActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
