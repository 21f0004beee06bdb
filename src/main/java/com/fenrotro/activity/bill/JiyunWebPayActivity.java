/*
 * Runs the payment step for one order: it loads the order's fees, coupons, settings and payment
 * channels from the server, lets the user adjust the amount due, and starts the payment through
 * the chosen channel. getNavData fills the screen. Coupon choice, the score switch and each
 * channel's rate feed refreshFeeData, which recomputes the amount due. commitwebpay either commits
 * the order directly, opens the shop-pay screen, or asks the server for channel parameters and
 * hands them to the Alipay or WeChat SDK. Every server call runs on a worker thread that stores
 * its reply in a shared field and posts a message code to one main-thread handler, which reads
 * that field.
 */
package com.fenrotro.activity.bill;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.BaseActivity;
import com.fenrotro.activity.SelCouponActivity;
import com.fenrotro.adapter.NavBankAdapter;
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.Coupon;
import com.fenrotro.bean.NavEntity;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.WebKv;
import com.fenrotro.dao.BillsListDao;
import com.fenrotro.util.KDCommon;
import com.fenrotro.util.WechatHelper;
import com.teldavio.jyjyhk.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Implements WechatHelper.IWechatPayRsp so the WeChat payment outcome comes back to this screen
 * and can be reported to the server through CommitPayed.
 */
public class JiyunWebPayActivity extends BaseActivity implements
		WechatHelper.IWechatPayRsp {
	/**
	 * Handler message code posted after CommitPayed's server call; its reply is read from result.
	 */
	public static final int msg_commitpayed_successful = 16;
	/**
	 * Handler message code posted after commitwebpay's server call; the handler reads
	 * result_initpay for SDK channels, while the fallback path fills only result_charge.
	 */
	public static final int msg_commitwebpay_successful = 15;
	private TextView topLeftBtn;
	private PullToRefreshListView lv_pull2refresh;
	private List<NavEntity> lobj = new ArrayList<NavEntity>();
	private NavBankAdapter itemAdapter = null;
	/**
	 * "1" means the order counts as already paid and is sent as b_pay_cust; commitwebpay forces it
	 * to "1" for daofu.
	 */
	private String g_payed = "0";
	private String g_i_score = "0";
	private String g_d_score = "0";
	/**
	 * "1" when the user has switched on score deduction; it is sent as b_score and makes
	 * refreshFeeData subtract txt_pay_fee_score.
	 */
	private String g_b_score = "0";
	private EditText edtpay_rem;
	String ctye = "元";
	private TextView txt_pay_fee;
	private TextView txt_pay_fee_total;
	private TextView txt_pay_fee_coupon;
	private TextView txt_pay_fee_couponid;
	private TextView txt_pay_fee_score;
	private TextView txt_fee_score_hint;

	private BillsListDao orderDao = null;
	/**
	 * Replaced wholesale by each reply to getNavData; an empty list makes selectCoupon show a hint
	 * instead of opening the picker.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();
	/**
	 * Server key/value settings read through getKvs, such as pay_link, ctye_s and b_pay_paypal;
	 * they stay empty until getNavData succeeds.
	 */
	private List<WebKv> kvs = new ArrayList<WebKv>();
	/**
	 * Set only by a successful getNavData reply; jiyunShopPay reads its remark, so the shop path
	 * needs a loaded order.
	 */
	private Bill orderbill = null;
	/**
	 * Request codes 5 and 6 both end this screen with RESULT_OK when the next screen reports
	 * success.
	 */
	private static final int NEXT_SHOPPAY = 5;
	private static final int NEXT_QFWEBPAY = 6;
	private static final int NEXT_WEBPAY = 6;
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final int REQUEST_CODE_PAYMENT_PAYPAL = 11;
	private static final int REQUEST_CODE_PAYMENT_ZFB = 12;
	private static final int REQUEST_CODE_PAYMENT_ZSK = 13;
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_UPACP = "upacp";
	/**
	 * Message code the Alipay worker thread uses to post the SDK result map back to the handler.
	 */
	private static final int SDK_PAY_FLAG = 111;

	/**
	 * Reply from commitInitPay, which carries the channel parameters for the paypal, alipay, qf
	 * and wechat branches of handler case 15.
	 */
	private ResultDesc result_initpay;
	private String result_charge = "";

	private Button btnupload;

	/**
	 * Payment channel the user last tapped; it stays null until a tap, and commitwebpay refuses to
	 * continue without one unless nothing is owed.
	 */
	private NavEntity selEntity = null;

	/**
	 * Sets the pull and release texts for both ends of the list: the proxy for (true, false)
	 * covers the top header and the proxy for (false, true) covers the bottom footer.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(
				true, false);
		if (startLabels == null) {
			System.out.println("error");
		}
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
		startLabels.setReleaseLabel(getString(R.string.release_to_load));// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
		endLabels.setReleaseLabel(getString(R.string.release_to_load));// 上拉达到一定距离时，显示的提示
	}

	/**
	 * Allows pulling from both ends. Either gesture only closes the refresh indicator through
	 * GetDataTask. It also wires single-choice channel selection and adds a footer that cannot be
	 * selected.
	 */
	private void initPullToRefreshListView() {
		lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);
		initIndicator();
		lv_pull2refresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						queryData();
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						new GetDataTask().execute();
					}
				});
		lv_pull2refresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, long id) {
						// The pull-to-refresh list puts a header row above the data, so the
						// adapter position is one ahead of the index in lobj.
						NavEntity entity = lobj.get(position - 1);
						Integer b_sel = entity.getB_sel();
						if (b_sel == null) {
							b_sel = 0;
						}
						// Selection is single-choice and never toggles off: a tap on an unselected
						// row clears every flag and marks that row, and a tap on the selected row
						// changes nothing.
						if (b_sel == 0) {
							b_sel = 1;
							selEntity = entity;
							for (NavEntity it : lobj) {
								it.setB_sel(0);
							}
							entity.setB_sel(b_sel);
							itemAdapter.notifyDataSetChanged();
						}
						// The button label follows the tapped row even when it was already
						// selected, because shop rows lead to another screen instead of a direct
						// submit.
						if ("shop".equals(entity.getNav_class())) {
							btnupload.setText("下一步");
						} else {
							btnupload.setText("提交");
						}
					}// end onItemClick
				});

		// Passing false to addFooterView keeps the footer from reacting to clicks, so a click on
		// it never reaches onItemClick.
		View view = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.express_result_footer, null);
		lv_pull2refresh.getRefreshableView().addFooterView(view, null, false);
	}

	/**
	 * Fills the literal placeholder "score" in the hint resource with the usable score, and shows
	 * the money the score is worth; refreshFeeData later parses that value.
	 */
	protected void setfeescore(String i_score, String fee_score) {
		String sz = getResources().getString(R.string.c_score_canused)
				.replace("score", i_score);
		txt_fee_score_hint.setText(sz);
		txt_pay_fee_score.setText(fee_score);
	}

	/**
	 * Builds the screen from the bundle passed in: g_paytype decides whether the back button
	 * shows, and g_fee seeds both the total and the amount due until the server reply replaces
	 * them.
	 */
	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.jiyun_do_pay_afterbag);

		topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
		topLeftBtn.setOnClickListener(listener);
		// For pt_do and pt_dogj the back button is hidden, so the top bar offers no way to cancel;
		// pt_afterbag shows it. Any other value keeps the layout's default.
		if ("pt_do".equals(this.fbundle.getString("g_paytype"))) {
			topLeftBtn.setVisibility(View.GONE);
		} else if ("pt_dogj".equals(this.fbundle.getString("g_paytype"))) {
			topLeftBtn.setVisibility(View.GONE);
		} else if ("pt_afterbag".equals(this.fbundle.getString("g_paytype"))) {
			topLeftBtn.setVisibility(View.VISIBLE);
		}

		TextView topTitle = (TextView) this.findViewById(R.id.topTitle);
		topTitle.setText(R.string.jiyun_freight_pay);
		TextView topRightBtn = (TextView) this.findViewById(R.id.topRightBtn);
		topRightBtn.setVisibility(View.GONE);

		this.lv_pull2refresh = (PullToRefreshListView) this
				.findViewById(R.id.lv_pull2refresh);
		initPullToRefreshListView();
		txt_pay_fee_total = (TextView) findViewById(R.id.txt_pay_fee_total);
		txt_pay_fee_total.setText(this.fbundle.getString("g_fee"));
		txt_pay_fee_coupon = (TextView) findViewById(R.id.txt_pay_fee_coupon);
		txt_pay_fee_coupon.setText("0");
		txt_pay_fee_coupon.setOnKeyListener(null);
		txt_pay_fee_coupon.setOnClickListener(listener);

		txt_pay_fee_couponid = (TextView) findViewById(R.id.txt_pay_fee_couponid);
		txt_pay_fee_couponid.setText("");

		ImageView img_pay_coupon = (ImageView) findViewById(R.id.img_pay_coupon);
		img_pay_coupon.setOnClickListener(listener);

		txt_pay_fee = (TextView) findViewById(R.id.txt_pay_fee);
		txt_pay_fee.setText(fbundle.getString("g_fee"));
		txt_fee_score_hint = (TextView) findViewById(R.id.txt_fee_score_hint);
		txt_pay_fee_score = (TextView) findViewById(R.id.txt_pay_fee_score);
		setfeescore("0", "0");

		RelativeLayout layout_item_score_right = (RelativeLayout) findViewById(R.id.layout_item_score_right);
		layout_item_score_right.setOnClickListener(listener);

		btnupload = (Button) findViewById(R.id.btnupload);
		btnupload.setOnClickListener(listener);
		// The watcher is attached only after the coupon text is set to "0", so the first setText
		// does not run refreshFeeData before the fee fields are filled.
		txt_pay_fee_coupon.addTextChangedListener(watcher);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds three fixed channel rows, wx, alipay and paypal, all unselected and in group "0",
	 * appending to lobj.
	 */
	private void initObjs() {
		NavEntity nav = new NavEntity();
		nav.setName("微信客户端支付");
		nav.setHint("");
		nav.setImg_nav("pay_wx");
		nav.setImg_hint("");
		nav.setNav_class(CHANNEL_WECHAT);
		nav.setNav_group("0");
		nav.setB_sel(0);
		lobj.add(nav);

		nav = new NavEntity();
		nav.setName("支付宝客户端支付");
		nav.setHint("");
		nav.setImg_nav("pay_zfb");
		nav.setImg_hint("");
		nav.setNav_class(CHANNEL_ALIPAY);
		nav.setNav_group("0");
		nav.setB_sel(0);
		lobj.add(nav);

		nav = new NavEntity();
		nav.setName("paypal客户端支付");
		nav.setHint("");
		nav.setImg_nav("pay_paypal");
		nav.setImg_hint("");
		nav.setNav_class("paypal");
		nav.setNav_group("0");
		nav.setB_sel(0);
		lobj.add(nav);
	}

	/**
	 * The DAO has to exist before getNavData starts its worker thread, which calls orderDao.
	 */
	@Override
	protected void getData() {
		super.getData();
		orderDao = new BillsListDao(this);
		getNavData();
	}

	/**
	 * Applied after the settings arrive. It takes the currency label from the ctye_s setting and
	 * keeps the current one when the lookup gives an empty string, then shows it in brackets after
	 * the total's caption, for example "(元)" when no label is set.
	 */
	private void initPaypalInfo() {
		String brpaypalpay = getKvs("b_pay_paypal");
		boolean b_paypalpal = false;
		if ("1".equals(brpaypalpay)) {
			b_paypalpal = true;

		}
		String ctyes = KDCommon.getInstance().getStr(getKvs("ctye_s"), this.ctye);
		if (!"".equals(ctyes)) {
			this.ctye = ctyes;
		}
		String total_hint = getResources().getString(R.string.jiyun_pay_fee_total)
				+ "(" + this.ctye + ")";
		TextView txt_pay_fee_total_hint = (TextView) findViewById(R.id.txt_pay_fee_total_hint);
		txt_pay_fee_total_hint.setText(total_hint);
	}

	@Override
	protected void releaseData() {
		String brpaypalpay = getKvs("b_pay_paypal");
		boolean b_paypalpal = false;
		if ("1".equals(brpaypalpay)) {
			b_paypalpal = true;

		}
	}

	/**
	 * Shows a cancellable progress dialog and asks trackwebpay for this order's details, then
	 * posts message 1. The payload is a single-quoted object with uparam_base first, then order_id
	 * from the bundle and dtye 'android'.
	 */
	protected void getNavData() {
		super.queryData();
		ProgressDialog queryDialog = new ProgressDialog(this);
		queryDialog.setMessage(getString(R.string.tle_loading));
		queryDialog.setIndeterminate(false);
		queryDialog.setCancelable(true);
		queryDialog.setCanceledOnTouchOutside(false);
		Window window = queryDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.alpha = 0.85f;
		window.setAttributes(wlp);
		queryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialogMark = false;
			}
		});
		queryDialog.show();

		String param_charge = "'order_id':'" + fbundle.getString("g_orderid")
				+ "'," + "'dtye':'android'";

		final String udata = "{" + uparam_base + "," + param_charge + "}";

		// The worker thread only writes result and posts a message; the screen is updated in the
		// handler on the main thread.
		new Thread() {
			@Override
			public void run() {
				result = orderDao.trackwebpay(udata);
				handler.sendEmptyMessage(1);
				queryDialog.dismiss();
			}
		}.start();
	}

	@Override
	protected void queryData() {
		super.queryData();
	}

	@Override
	protected void CommitData() {
		commitDataEx("pay_shop");
	}

	/**
	 * Submits the order without a payment SDK: used with "pay_shop" when nothing is owed and with
	 * "daofu". The reply arrives as message 11, which finishes the screen on success.
	 */
	protected void commitDataEx(String type) {
		String order_param_charge = "'orderid':'"
				+ fbundle.getString("g_orderid") + "',"
				+ "'feeno':'','rem':'','b_pay_cust':'" + g_payed + "',"
				+ "'cid':'" + txt_pay_fee_couponid.getText().toString() + "',"
				+ "'pay_tye':'" + type + "','b_score':'" + g_b_score + "',"
				+ "'channelid':'"
				+ (selEntity == null ? "" : KDCommon.getInstance().getStr(selEntity.getId())) + "'";


		// Values are concatenated without escaping, so a coupon id or channel id containing a
		// quote changes the payload's structure.
		final String udata_order = "{" + uparam_base + "," + order_param_charge
				+ "}";

		try {

			queryDialog = new ProgressDialog(this);
			queryDialog.setMessage(getString(R.string.hint_upload_wait));
			queryDialog.setIndeterminate(false);
			queryDialog.setCancelable(true);
			queryDialog.setCanceledOnTouchOutside(false);
			Window window = queryDialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.alpha = 0.8f;
			window.setAttributes(wlp);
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
					result = orderDao.commitpay(udata_order);
					handler.sendEmptyMessage(11);
					queryDialog.dismiss();
				}
			}.start();

		} catch (Exception ex) {
			Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Opens the shop-pay screen with this channel's amount, which refreshFeeData stores in
	 * nav_remthree. The screen is started for result NEXT_SHOPPAY so that success there also
	 * closes this screen.
	 */
	private void jiyunShopPay(NavEntity entity) {
		Intent intent = new Intent(this, JiyunWebShopPayActivity.class);
		Bundle bundle = new Bundle();
		{
			bundle.putString("g_fee", entity.getNav_remthree());

			bundle.putString("g_paylink", orderbill.getRem());
			bundle.putString("g_orderid", fbundle.getString("g_orderid"));
			bundle.putString("g_paytype", "pt_webpaynext");
			bundle.putString("g_acc_rem", orderbill.getRem());
			bundle.putString("g_b_score", g_b_score);
			bundle.putString("g_cid", txt_pay_fee_couponid.getText().toString());
			// A second put under the same bundle key replaces the first, so g_paylink ends up
			// holding the pay_link setting, not the order remark.
			bundle.putString("g_paylink", getKvs("pay_link"));
			bundle.putString("g_channelid", entity.getId());
		}
		intent.putExtras(bundle);
		this.startActivityForResult(intent, NEXT_SHOPPAY);
	}

	/**
	 * Cleared when the user cancels a progress dialog; the handler then drops the next reply it
	 * receives and sets the flag back to true, so one cancel hides one result.
	 */
	private boolean dialogMark = true;

	/**
	 * Chooses the path from the payable amount and the chosen channel. With zero owed it commits
	 * at once, with no selection it stops at a toast, and daofu and shop leave early. Otherwise it
	 * posts the order with tye '2' and the channel id. The expected reply depends on the channel
	 * and is handled by message 15.
	 */
	private void commitwebpay() {
		Double pay_total = 0.0;
		pay_total = Double.parseDouble(txt_pay_fee.getText().toString());
		// Compares the parsed value of the amount-due text, so "0.0" written by refreshFeeData
		// also counts as nothing owed; the text must parse as a number.
		if (pay_total == 0) {
			this.CommitData();
			return;
		}
		if (this.selEntity == null) {
			Toast.makeText(this, "请选择一个支付方式", Toast.LENGTH_SHORT).show();
			return;
		}

		if ("daofu".equals(selEntity.getNav_class())) {
			g_payed = "1";
			commitDataEx("daofu");
			return;
		}

		// The shop path sends nothing to the server here; the next screen handles the payment.
		if ("shop".equals(selEntity.getNav_class())) {
			jiyunShopPay(selEntity);
			return;
		}
		// 去请求数据
		if ("paypal".equals(selEntity.getNav_class())) {
			// Example: an amount due of 0.5 stops here with a toast, while 1.0 passes on to the
			// server request.
			if (pay_total < 1) {
				Toast.makeText(this,
						"要求付款金额>1元，以便换换成美元，请选择其它付款方式", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		String order_param_charge = "'orderid':'"
				+ fbundle.getString("g_orderid") + "',"
				+ "'feeno':'','rem':'','b_pay_cust':'" + g_payed + "',"
				+ "'cid':'" + txt_pay_fee_couponid.getText().toString()
				+ "','b_score':'" + g_b_score + "'";

		String channel_param_charge = "'channelid':'" + selEntity.getId()
				+ "','tye':'2'";
		final String udata_order = "{" + uparam_base + "," + order_param_charge
				+ "," + channel_param_charge + "}";

		try {
			queryDialog = new ProgressDialog(this);
			queryDialog.setMessage(getString(R.string.hint_upload_wait));
			queryDialog.setIndeterminate(false);
			queryDialog.setCancelable(true);
			queryDialog.setCanceledOnTouchOutside(false);
			Window window = queryDialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.alpha = 0.8f;
			window.setAttributes(wlp);
			queryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					dialogMark = false;
				}
			});
			queryDialog.show();
			// The four SDK channel groups make the same commitInitPay call and differ only in how
			// handler case 15 reads the reply.
			if ("paypal".equals(selEntity.getNav_class())) {
				new Thread() {
					@Override
					public void run() {
						result_initpay = orderDao.commitInitPay(udata_order);
						handler.sendEmptyMessage(msg_commitwebpay_successful);
						queryDialog.dismiss();
					}
				}.start();
			} else if ("alipay".equals(selEntity.getNav_class())) {
				new Thread() {
					@Override
					public void run() {
						result_initpay = orderDao.commitInitPay(udata_order);
						handler.sendEmptyMessage(msg_commitwebpay_successful);
						queryDialog.dismiss();
					}
				}.start();
			} else if ("qfzfb".equals(selEntity.getNav_class())
					|| "qfwechat".equals(selEntity.getNav_class())
					|| "qfpay".equals(selEntity.getNav_class())) {
				new Thread() {
					@Override
					public void run() {
						result_initpay = orderDao.commitInitPay(udata_order);
						handler.sendEmptyMessage(msg_commitwebpay_successful);
						queryDialog.dismiss();
					}
				}.start();
			} else if ("wechat".equals(selEntity.getNav_class())) {
				new Thread() {
					@Override
					public void run() {
						result_initpay = orderDao.commitInitPay(udata_order);
						handler.sendEmptyMessage(msg_commitwebpay_successful);
						queryDialog.dismiss();
					}
				}.start();
			} else {
				// Any other channel class goes to commitwebpay, whose reply goes to result_charge,
				// and case 15 then ends without further action.
				new Thread() {
					@Override
					public void run() {
						result_charge = orderDao.commitwebpay(udata_order);

						handler.sendEmptyMessage(msg_commitwebpay_successful);
						queryDialog.dismiss();
					}
				}.start();
			}
		} catch (Exception ex) {
			Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shared reply slot for getNavData, commitDataEx and CommitPayed; the worker writes it before
	 * posting, and the handler reads it for codes 1, 11 and 16.
	 */
	private ResultDesc result;

	/**
	 * Built on the main thread, so every case runs on the UI thread and can touch views. Each
	 * worker thread posts exactly one code here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Applies the order details: the previous bill and channel rows are cleared first, so
			// a failed reply leaves an empty channel list and empty settings.
			case 1: {
				if (!dialogMark) {
					dialogMark = true;
					return;
				}

				// initOrderInfo runs before the channel rows are added to lobj, and initPaypalInfo
				// runs after the settings are stored in kvs.
				orderbill = null;
				lobj.clear();
				if (result.isSuccess()) {
					coupons = (List<Coupon>) result.getData();
					kvs = (List<WebKv>) result.getData_two();
					orderbill = (Bill) result.getData_three();
					initOrderInfo(orderbill);
					lobj.addAll((List<NavEntity>) result.getData_four());
					initPaypalInfo();
				} else {
					coupons = new ArrayList<Coupon>();
					kvs = new ArrayList<WebKv>();
					Toast.makeText(JiyunWebPayActivity.this, result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
				// The adapter is created only once and keeps a reference to lobj, so later loads
				// refill that same list.
				if (itemAdapter == null) {
					itemAdapter = new NavBankAdapter(JiyunWebPayActivity.this,
							lobj, R.layout.layout_list_item_navbank, 0);
					lv_pull2refresh.setAdapter(itemAdapter);
				}

			}
				break;
			// Result of commitDataEx: on success this screen closes with RESULT_OK, and on failure
			// the server's description is shown as a toast.
			case 11: {
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				if (result.isSuccess()) {
					Toast.makeText(
							JiyunWebPayActivity.this,
							getResources().getString(
									R.string.hint_commit_order_successful),
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					Toast.makeText(JiyunWebPayActivity.this, result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			// Result of CommitPayed, handled the same way as code 11: success closes the screen
			// with RESULT_OK.
			case msg_commitpayed_successful: {
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				if (result.isSuccess()) {
					Toast.makeText(
							JiyunWebPayActivity.this,
							getResources().getString(
									R.string.hint_commit_order_successful),
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					Toast.makeText(JiyunWebPayActivity.this, result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			// Each SDK branch expects the reply's data object to hold a "data" array and uses only
			// its first entry; an empty array ends the step without a message.
			case msg_commitwebpay_successful: {
				if (!dialogMark) {
					dialogMark = true;
					return;
				}
				// The web-pay fallback only fills result_charge.
				if (result_initpay != null && !result_initpay.isSuccess()) {
					Toast.makeText(JiyunWebPayActivity.this,
							result_initpay.getDesc(), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if ("paypal".equals(selEntity.getNav_class())) {
					if (result_initpay == null) {
						return;
					}

					try {
						JSONObject data = (JSONObject) result_initpay
								.getData();
						JSONArray arry_data = data.getJSONArray("data");
						if (arry_data.length() == 0) {
							return;
						}
						JSONObject json = (JSONObject) arry_data.get(0);
						String me_id = json.getString("me_id");
						String fee_native = json.getString("fee_native");
						String ctye = json.getString("ctye");
						String title = json.getString("title");
						onBuyPressed_paypal(me_id, fee_native, ctye, title);
					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("e.toString() = " + e.toString());
					}
				} else if ("alipay".equals(selEntity.getNav_class())) {
					if (result_initpay == null) {
						return;
					}
					try {
						JSONObject data = (JSONObject) result_initpay
								.getData();
						JSONArray arry_data = data.getJSONArray("data");
						if (arry_data.length() == 0) {
							return;
						}
						JSONObject json = (JSONObject) arry_data.get(0);
						String me_id = json.getString("me_id");
						String fee_native = json.getString("fee_native");
						String raw_sign = json.getString("sign");
						doPay_zfb(raw_sign);
					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("e.toString() = " + e.toString());
					}
				}
				else if ("qfzfb".equals(selEntity.getNav_class())
						|| "qfwechat".equals(selEntity.getNav_class())) {
					if (result_initpay == null) {
						return;
					}

					try {
						JSONObject data = (JSONObject) result_initpay
								.getData();
						JSONArray arry_data = data.getJSONArray("data");
						if (arry_data.length() == 0) {
							return;
						}
						JSONObject json = (JSONObject) arry_data.get(0);
						String me_id = json.getString("me_id");
						String raw_sign = json.getString("sign");
						doPay_QFang(raw_sign, me_id);
					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("e.toString() = " + e.toString());
					}
				} else if ("wechat".equals(selEntity.getNav_class())) {
					if (result_initpay == null) {
						return;
					}

					try {
						JSONObject data = (JSONObject) result_initpay
								.getData();
						JSONArray arry_data = data.getJSONArray("data");
						if (arry_data.length() == 0) {
							return;
						}
						JSONObject json = (JSONObject) arry_data.get(0);
						String me_id = json.getString("me_id");
						String fee_native = json.getString("fee_native");
						// For wechat the "sign" field carries the prepay id, and p_one to p_five
						// carry appId, partnerId, nonceStr, timeStamp and the request signature,
						// in that order.
						String prepayId = json.getString("sign");

						String appId = json.getString("p_one");
						String partnerId = json.getString("p_two");
						String nonceStr = json.getString("p_three");
						String timeStamp = json.getString("p_four");
						String sign = json.getString("p_five");

						doPay_wechat(me_id, prepayId, appId, partnerId, nonceStr,
								timeStamp, sign);
					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("e.toString() = " + e.toString());
					}
				}

			}
				break;
			case SDK_PAY_FLAG : {
				// The map comes from PayTask.payV2 in doPay_zfb; the result string is JSON holding
				// the trade details.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					try{
						// Success is reported to the server only when the result contains
						// alipay_trade_app_pay_response; a missing key ends silently.
						JSONObject json = new JSONObject(resultInfo);
						if(json.has("alipay_trade_app_pay_response")){
							JSONObject json_pay = json.getJSONObject("alipay_trade_app_pay_response");
							String out_trade_no = json_pay.getString("out_trade_no");
							String trade_no = json_pay.getString("trade_no");
							String total_amount = json_pay.getString("total_amount");
							String timestamp = json_pay.getString("timestamp");
							
							// The merchant trade number goes in as pay_id and the Alipay trade
							// number as out_id, together with the amount and timestamp.
							CommitPayed(out_trade_no,trade_no,total_amount,timestamp);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("e.toString() = " + e.toString());
					}
				} else {
					// 判断resultStatus 为非9000则代表可能支付失败
					showAlert(JiyunWebPayActivity.this,getString(R.string.pay_failed) + payResult);
				}
				break;
			 }
			}
		}
	};

	/**
	 * Removes every backslash from the signature, registers this screen and me_id to receive the
	 * outcome, then sends the pay request to the WeChat app. Success comes back through
	 * confirmWechatPaySuccess.
	 */
	private void doPay_wechat(String me_id, String prepayId, String appId,
			String partnerId, String nonceStr, String timeStamp, String raw_sign) {
		String sign = raw_sign.replaceAll("\\\\", "");

		IWXAPI wxapi = WechatHelper.getInstance(this, appId)
				.getIWXAPI();
		WechatHelper.getInstance(this).setIwechatRsp(
				JiyunWebPayActivity.this, me_id);
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		// "Sign=WXPay" is the fixed package value that WeChat in-app payment requests carry.
		request.packageValue = "Sign=WXPay";
		request.nonceStr = nonceStr;
		request.timeStamp = timeStamp;
		request.sign = sign;
		wxapi.sendReq(request);
	}

	private void doPay_QFang(String raw_sign, String me_id) {

	}

	/**
	 * Shows the server's bill amounts; item must be non-null. Setting the coupon text fires the
	 * watcher, and the amount due is then set again to the server's fee_last, so the displayed
	 * value comes from the server.
	 */
	private void initOrderInfo(Bill item) {
		txt_pay_fee_total.setText(item.getFee_bill());

		txt_pay_fee_coupon = (TextView) findViewById(R.id.txt_pay_fee_coupon);
		txt_pay_fee_coupon.setText(item.getCoupon_money());
		txt_pay_fee_couponid = (TextView) findViewById(R.id.txt_pay_fee_couponid);
		txt_pay_fee_couponid.setText(item.getCoupon_id());
		txt_pay_fee = (TextView) findViewById(R.id.txt_pay_fee);
		txt_pay_fee.setText(item.getFee_last());
		setfeescore(item.getI_score(), item.getD_feescore());
	}

	/**
	 * Toggles the paid switch on any text change, but only while g_payed is not "1", so once it is
	 * set to paid it stays paid.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!"1".equals(g_payed)) {
				changePayResult();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	};

	/**
	 * Tied to the coupon amount text: every change, whether from initOrderInfo or the coupon
	 * picker, recomputes the amount due and each channel's amount.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			refreshFeeData();
		}
	};

	/**
	 * Flips score use between "0" and "1", updates the switch icon and label, then recomputes the
	 * fees so the score deduction is added or removed.
	 */
	private void changePayScoreResult() {
		ImageView img = (ImageView) findViewById(R.id.imgview_score_used);
		TextView tv_score_pay_used = (TextView) findViewById(R.id.txt_pay_fee_score_usedhint);

		if ("1".equals(g_b_score)) {
			g_b_score = "0";
			img.setImageResource(R.drawable.switch_off);
			tv_score_pay_used.setText(R.string.c_score_unused);

		} else {
			g_b_score = "1";
			img.setImageResource(R.drawable.switch_on);
			tv_score_pay_used.setText(R.string.c_score_used);
		}
		refreshFeeData();
	}

	// 0 表示不支付，1表示已支付
	private void changePayResult() {
		// Flips g_payed and shows the matching switch image and label; the new value is sent in
		// later payloads as b_pay_cust.
		ImageView img = (ImageView) findViewById(R.id.imgview_payresult);
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		if ("1".equals(g_payed)) {
			g_payed = "0";
			img.setImageResource(R.drawable.switch_off);
			tv_right.setText(R.string.c_shop_unpay);
		} else {
			g_payed = "1";
			img.setImageResource(R.drawable.switch_on);
			tv_right.setText(R.string.c_shop_payed);
		}
	}

	public void onBuyPressed_paypal(String me_id, String fee_native,
			String ctye, String title) {
	}

	private static void showAlert(Context ctx, String msg) {
		showAlert(ctx, msg, null);
	}

	/**
	 * Shows a message with a single confirm button.
	 */
	private static void showAlert(Context ctx, String msg, DialogInterface.OnDismissListener listener) {
		new AlertDialog.Builder(ctx).setMessage(msg)
				.setPositiveButton(R.string.confirm, null).show();
	}

	private static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * One listener serves every clickable view and dispatches on its id. The back button check is
	 * a separate if, but the ids are distinct, so at most one branch runs per click.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.topLeftBtn) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
			if (i == R.id.img_pay_coupon) {
				selectCoupon();
			} else if (i == R.id.txt_pay_fee_coupon) {
				selectCoupon();
			} else if (i == R.id.layout_item_score_right) {
				changePayScoreResult();
			} else if (i == R.id.img_pay) {
				webPay();
			} else if (i == R.id.btnupload) {
				commitwebpay();
			}

		}
	};

	/**
	 * Performs no data loading: it waits 100 ms off the UI thread and then closes the refresh
	 * indicator, which has to be completed for the list to return to rest.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return "";
		}

		@Override
		protected void onPostExecute(String v) {
			lv_pull2refresh.onRefreshComplete();
		}
	}

	/**
	 * Opens the coupon picker for request 53 with the coupons serialized by Gson under go_lobj.
	 * With no coupons it shows a hint instead, where the literal "coupon_invite_money_nc" is
	 * replaced by that setting's value, or by an empty string when the setting is absent.
	 */
	public void selectCoupon() {
		if (coupons.size() == 0) {
			String invite_money = getKvs("coupon_invite_money_nc");
			String hint = getResources().getString(
					R.string.hint_coupons_select_zero);
			Toast.makeText(
					this,
					hint.replace("coupon_invite_money_nc", invite_money),
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, SelCouponActivity.class);
		Bundle bundle = new Bundle();
		Gson gson = new Gson();
		String g_list_coupons = gson.toJson(coupons);
		bundle.putString("go_lobj", g_list_coupons);
		intent.putExtras(bundle);
		startActivityForResult(intent, 53);
		return;
	}

	/**
	 * Opens the pay_link setting in whatever app handles ACTION_VIEW for that URI.
	 */
	public void webPay() {
		String paylink = getKvs("pay_link");
		Uri uri = Uri.parse(paylink);
		Intent it = new Intent().setAction(Intent.ACTION_VIEW);
		it.setData(uri);
		startActivity(it);
	}

	/**
	 * Request 53 writes the picked coupon amount and id; the amount change fires the watcher,
	 * which recomputes the amount due. Requests 5 and 6 close this screen with RESULT_OK when the
	 * next screen succeeded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 53:
			if (resultCode == RESULT_OK) {
				String g_coupon_fee = data.getExtras().getString("g_couponfee");
				String g_coupon_id = data.getExtras().getString("g_couponid");
				txt_pay_fee_coupon.setText(g_coupon_fee);
				txt_pay_fee_couponid.setText(g_coupon_id);
			}
			break;

		case NEXT_QFWEBPAY:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		case NEXT_SHOPPAY:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		case REQUEST_CODE_PAYMENT:
			if (resultCode == RESULT_OK) {
				String pay_result = data.getExtras().getString("pay_result");

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reports a finished SDK payment to the server with commitpayed and posts code 16; the
	 * parameters arrive as Alipay trade fields or, for WeChat, as the me_id with the other fields
	 * empty.
	 */
	protected void CommitPayed(String pay_id, String out_id,String total_amount,String pay_at) {
		String order_param_charge = "'pay_id':'" + pay_id + "',"
				+ "'out_id':'" + out_id + "',"
				+ "'pay_amount':'" + total_amount + "',"
				+ "'pay_at':'" + pay_at + "'";

		final String udata_order = "{" + uparam_base + "," + order_param_charge
				+ "}";

		try {
			queryDialog = new ProgressDialog(this);
			queryDialog.setMessage(getString(R.string.hint_upload_wait));
			queryDialog.setIndeterminate(false);
			queryDialog.setCancelable(true);
			queryDialog.setCanceledOnTouchOutside(false);
			Window window = queryDialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.alpha = 0.8f;
			window.setAttributes(wlp);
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
					result = orderDao.commitpayed(udata_order);
					handler.sendEmptyMessage(msg_commitpayed_successful);
					queryDialog.dismiss();
				}
			}.start();
		} catch (Exception ex) {
			Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Linear search that returns the value of the first entry with a matching key, or "" when
	 * there is none, so callers never get null from a missing key.
	 */
	private String getKvs(String key) {
		for (WebKv item : kvs) {
			if (key.equals(item.getK())) {
				return item.getV();
			}
		}
		return "";
	}

	/**
	 * PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own thread and hands the
	 * result map to the handler as SDK_PAY_FLAG. The true argument asks the SDK to show its
	 * loading indicator.
	 */
	private void doPay_zfb(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(JiyunWebPayActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
				
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
    /**
     * Expects the total, coupon and, when score use is on, score texts to parse as numbers.
     * Example: total 100, coupon 10, score 5 with g_b_score "1" gives 85.0, and a coupon larger
     * than the total clamps the result to 0.0 instead of going negative.
     */
    private void refreshFeeData() {
        Double fee_total = Double.parseDouble(txt_pay_fee_total.getText().toString());
        Double fee_coupon = Double.parseDouble(txt_pay_fee_coupon.getText().toString());

        Double fee_score_used = 0.0;
        if ("1".equals(g_b_score)) {
            fee_score_used = 0.0 + Double.parseDouble(txt_pay_fee_score.getText()
                    .toString());
        }
        Double fee_yhq_used = fee_total - fee_coupon - fee_score_used;
        if (fee_yhq_used< 0) {
            fee_yhq_used = 0.0;
        }
        fee_yhq_used = KDCommon.RoundEx(fee_yhq_used, 2);
        txt_pay_fee.setText(fee_yhq_used + "");

        // Each channel's amount is the amount due times its rate in nav_remtwo, rounded to 2
        // places. Example: 85.0 at rate 0.15 gives 12.75, which is shown with the nav_remone
        // suffix and stored in nav_remthree for jiyunShopPay.
        for (NavEntity obj : lobj) {
            double nav_rate = Double.parseDouble(obj.getNav_remtwo());
            Double pay_nav_fee = fee_yhq_used * nav_rate;
            pay_nav_fee = KDCommon.RoundEx(pay_nav_fee, 2);
            obj.setHint(pay_nav_fee + obj.getNav_remone());
            obj.setNav_remthree(pay_nav_fee + "");
        }
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * WeChat success is reported with only the me_id; the out id, amount "0" and pay time are left
	 * for the server to fill.
	 */
	@Override
	public void confirmWechatPaySuccess(String meId, String prepayId) {
		CommitPayed(meId,"","0","");
	}

	@Override
	public void confirmWechatPayError() {
	}

	@Override
	public void customerWechatPayCanceled() {
	}
}
