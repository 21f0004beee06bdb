/*
 * Consolidated-shipment order screen. queryData loads the bags, delivery addresses, packing types
 * and destinations on one thread; QUERY_DATA fills the lists and preselects the default address
 * and type. The user toggles arrived bags and picks an address, type and destination. Picking a
 * destination calls queryFee with the selected weight, and QUERY_FEE fills lfee and opens the
 * carrier picker. CommitData sends the order, and COMMIT_DATA opens JiyunWebPayActivity. Paying
 * finishes this screen with RESULT_OK; any other outcome reloads it. Any change to the bags or the
 * destination clears the chosen carrier through clearFee.
 */
package com.fenrotro.activity.bill;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.BaseActivity;
import com.fenrotro.adapter.TrackBagsAdapter;
import com.fenrotro.bean.AccAddr;
import com.fenrotro.bean.Bag;
import com.fenrotro.bean.BagDoType;
import com.fenrotro.bean.DoAccInfo;
import com.fenrotro.bean.DoCoInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.TrafficCoFee;
import com.fenrotro.dao.BagsListDao;
import com.fenrotro.dao.JiyunDoAccInfoDao;
import com.fenrotro.dao.JiyunDoCoInfoDao;
import com.fenrotro.dao.JiyunOrderDao;
import com.fenrotro.db.entity.DestInfo;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 集运下单：勾选已到件的包裹，选择收货地址、打包方式、目的地和物流公司后提交订单，再去支付。
 */
public class JiyunBagsSelActivity extends BaseActivity implements
		TrackBagsAdapter.OnBagItemRightCallback {
	public static final int QUERY_DATA = 2;
	public static final int QUERY_FEE = 3;
	public static final int COMMIT_DATA = 11;
	/**
	 * Request code for the payment screen, checked in onActivityResult.
	 */
	private static final int NEXT_PAY = 1;

	private PullToRefreshListView lv_pull2refresh;
	private TrackBagsAdapter itemAdapter = null;
	private TextView txthint;
	private TextView txt_sel_addr;
	private TextView txt_sel_type;
	private TextView txt_type_hint;
	private TextView txt_sel_dest;
	private TextView txt_sel_co;

	private BagsListDao bagDao;
	private JiyunDoAccInfoDao accDao;
	private JiyunDoCoInfoDao coDao;
	private JiyunOrderDao orderDao;

	/**
	 * Reused for the bag list, the fee query and the commit; the handler tells them apart by
	 * msg.what.
	 */
	private ResultDesc result;
	private ResultDesc result_addr;
	private ResultDesc result_type;
	private ResultDesc result_dest;

	private List<Bag> lobj;
	private List<AccAddr> laddr;
	private List<BagDoType> ltype;
	private List<DestInfo> ldest;
	private List<TrafficCoFee> lfee;
	/**
	 * Null means nothing is chosen. selFee is valid only for the current bag selection and
	 * destination, and clearFee drops it when either changes.
	 */
	private AccAddr selAddr = null;
	private BagDoType selType = null;
	private DestInfo selDest = null;
	private TrafficCoFee selFee = null;

	/**
	 * Set to false by a cancelled progress dialog; the next result of any kind is then dropped and
	 * the flag reset.
	 */
	private boolean dialogMark = true;

	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.jiyun_bags_sel);
		TextView topLeftBtn = (TextView) findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
		topLeftBtn.setOnClickListener(listener);
		TextView topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText(R.string.bagsel_title);

		txthint = (TextView) findViewById(R.id.txthint);
		txt_sel_addr = (TextView) findViewById(R.id.txt_sel_addr);
		txt_sel_addr.setOnClickListener(listener);
		txt_sel_type = (TextView) findViewById(R.id.txt_sel_type);
		txt_sel_type.setOnClickListener(listener);
		txt_type_hint = (TextView) findViewById(R.id.txt_type_hint);
		txt_sel_dest = (TextView) findViewById(R.id.txt_sel_dest);
		txt_sel_dest.setOnClickListener(listener);
		txt_sel_co = (TextView) findViewById(R.id.txt_sel_co);
		txt_sel_co.setOnClickListener(listener);
		Button btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(listener);

		lv_pull2refresh = (PullToRefreshListView) findViewById(R.id.lv_pull2refresh);
		initPullToRefresh(lv_pull2refresh, new Runnable() {
			@Override
			public void run() {
				// A pull-down reloads everything, which also clears the carrier and restores the
				// default address and type.
				queryData();
			}
		});
		lv_pull2refresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 列表带有下拉头部，位置需减一
						toggleBag(position - 1);
					}
				});
	}

	@Override
	protected void getData() {
		super.getData();
		bagDao = new BagsListDao(this);
		accDao = new JiyunDoAccInfoDao(this);
		coDao = new JiyunDoCoInfoDao(this);
		orderDao = new JiyunOrderDao(this);
		lobj = new ArrayList<Bag>();
		laddr = new ArrayList<AccAddr>();
		ltype = new ArrayList<BagDoType>();
		ldest = new ArrayList<DestInfo>();
		lfee = new ArrayList<TrafficCoFee>();
	}

	@Override
	protected void queryData() {
		super.queryData();
		final ProgressDialog dialog = showProgress(R.string.tle_loading, onCancel);
		// The bag request adds 'uq_type':'0'; the other three requests send only the base
		// parameters.
		final String udata_bags = "{" + uparam_base + ",'uq_type':'0'}";
		final String udata_info = "{" + uparam_base + "}";
		new Thread() {
			@Override
			public void run() {
				// 包裹、收货地址、打包方式、目的地一次取完，再由 handler 一起显示
				result = bagDao.trackbags(udata_bags);
				result_addr = accDao.trackaccs(udata_info);
				result_type = accDao.trackinfos(udata_info);
				result_dest = coDao.trackDos(udata_info);
				handler.sendEmptyMessage(QUERY_DATA);
				dialog.dismiss();
			}
		}.start();
	}

	// 按勾选包裹的总重量和目的地查询各物流公司的运费
	private void queryFee() {
		// Without a destination, no request is sent and a toast asks for one.
		if (selDest == null) {
			Toast.makeText(this, R.string.bagsel_dest_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog dialog = showProgress(R.string.tle_loading, onCancel);
		// With bags of 1.2 and 0.35 selected, wt is 1.55 and dt is the destination's name:
		// {base,'wt':'1.55','dt':'name'}.
		final String udata_fee = "{" + uparam_base + ",'wt':'" + getSelWeight()
				+ "','dt':'" + selDest.getName() + "'}";
		new Thread() {
			@Override
			public void run() {
				// The same trackDos call that loads destinations; with wt and dt set, the handler
				// reads the response's getLfee().
				result = coDao.trackDos(udata_fee);
				handler.sendEmptyMessage(QUERY_FEE);
				dialog.dismiss();
			}
		}.start();
	}

	@Override
	protected void CommitData() {
		String bag_ids = "";
		for (Bag bag : lobj) {
			if (isSel(bag)) {
				// Builds a comma list of the selected bag ids, for example 5 and 9 give "5,9".
				bag_ids += ("".equals(bag_ids) ? "" : ",") + bag.getId();
			}
		}
		if ("".equals(bag_ids)) {
			Toast.makeText(this, R.string.bagsel_bag_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Checks run in this order: bags, then address, then carrier. selDest needs no separate
		// check, because selFee can only be set after a fee query, and queryFee requires a
		// destination.
		if (selAddr == null) {
			Toast.makeText(this, R.string.bagsel_addr_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (selFee == null) {
			Toast.makeText(this, R.string.bagsel_co_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		String order_param = "'bag_ids':'" + bag_ids + "'"
				+ ",'addr_id':'" + selAddr.getId() + "'"
				+ ",'cc_type':'" + (selType == null ? "" : selType.getName()) + "'"
				+ ",'dt':'" + selDest.getName() + "'"
				+ ",'co':'" + selFee.getCo() + "'"
				+ ",'wt':'" + getSelWeight() + "'";
		final String udata_order = "{" + uparam_base + "," + order_param + "}";
		final ProgressDialog dialog = showProgress(R.string.hint_upload_wait, onCancel);
		new Thread() {
			@Override
			public void run() {
				result = orderDao.commitorder(udata_order);
				handler.sendEmptyMessage(COMMIT_DATA);
				dialog.dismiss();
			}
		}.start();
	}

	// 进度框被取消时丢弃下一次结果
	private DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			dialogMark = false;
		}
	};

	// 未到件的包裹不能勾选
	private boolean isArrived(Bag bag) {
		// Any status other than exactly "未到件", including null, counts as arrived.
		return !"未到件".equals(bag.getCc_status());
	}

	private boolean isSel(Bag bag) {
		// A null b_sel compares unequal to 1, so it counts as unselected.
		return Integer.valueOf(1).equals(bag.getB_sel());
	}

	private double getSelWeight() {
		double weight = 0.0;
		for (Bag bag : lobj) {
			if (isSel(bag)) {
				// getStr is given "0" as its second argument, and its result goes to parseDouble.
				weight += Double.parseDouble(KDCommon.getInstance().getStr(bag.getWeight(), "0"));
			}
		}
		return KDCommon.RoundEx(weight, 2);
	}

	public void refreshTopTitle() {
		int cnt = 0;
		for (Bag bag : lobj) {
			if (isSel(bag)) {
				cnt++;
			}
		}
		// The hint shows the selected count, the total count and the selected weight.
		txthint.setText(getString(R.string.bagsel_hint, cnt + "", lobj.size() + "", getSelWeight() + ""));
	}

	// 重量或目的地变了，已选的物流公司和运费作废
	private void clearFee() {
		selFee = null;
		txt_sel_co.setText(R.string.bagsel_choose);
	}

	private void toggleBag(int index) {
		// index is an index into lobj; the row-click caller subtracts the header row first, and
		// the right-hand button passes its tag.
		Bag bag = lobj.get(index);
		if (!isArrived(bag)) {
			Toast.makeText(this, R.string.bagsel_not_arrived, Toast.LENGTH_SHORT).show();
			return;
		}
		bag.setB_sel(isSel(bag) ? 0 : 1);
		itemAdapter.notifyDataSetChanged();
		// Toggling a bag changes the total weight, so the carrier quote is cleared; the
		// destination is kept.
		clearFee();
		refreshTopTitle();
	}

	private void selectAddr() {
		// With no addresses loaded, the picker opens with an empty list.
		String[] items = new String[laddr.size()];
		for (int i = 0; i < laddr.size(); i++) {
			items[i] = addrText(laddr.get(i));
		}
		new AlertDialog.Builder(this).setTitle(R.string.bagsel_addr)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selAddr = laddr.get(which);
						txt_sel_addr.setText(addrText(selAddr));
					}
				}).show();
	}

	private String addrText(AccAddr addr) {
		return addr.getLinkman() + "  " + addr.getPhone() + "\n" + addr.getAddress();
	}

	private void selectType() {
		String[] items = new String[ltype.size()];
		for (int i = 0; i < ltype.size(); i++) {
			items[i] = ltype.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle(R.string.bagsel_type)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selType = ltype.get(which);
						txt_sel_type.setText(selType.getName());
					}
				}).show();
	}

	private void selectDest() {
		String[] items = new String[ldest.size()];
		for (int i = 0; i < ldest.size(); i++) {
			items[i] = ldest.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle(R.string.bagsel_dest)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selDest = ldest.get(which);
						txt_sel_dest.setText(selDest.getName());
						// A new destination clears the old carrier and starts a fee query at once.
						clearFee();
						queryFee();
					}
				}).show();
	}

	private void selectCo() {
		// Reached only from the QUERY_FEE handler; a successful quote with no carriers shows a
		// toast instead of an empty picker.
		if (lfee.size() == 0) {
			Toast.makeText(this, R.string.bagsel_co_none, Toast.LENGTH_SHORT).show();
			return;
		}
		String[] items = new String[lfee.size()];
		for (int i = 0; i < lfee.size(); i++) {
			items[i] = getString(R.string.bagsel_co_fee, lfee.get(i).getCo(), lfee.get(i).getFee());
		}
		new AlertDialog.Builder(this).setTitle(R.string.bagsel_co)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selFee = lfee.get(which);
						txt_sel_co.setText(getString(R.string.bagsel_co_fee, selFee.getCo(), selFee.getFee()));
					}
				}).show();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.topLeftBtn) {
				setResult(RESULT_CANCELED);
				finish();
			} else if (vid == R.id.txt_sel_addr) {
				selectAddr();
			} else if (vid == R.id.txt_sel_type) {
				selectType();
			} else if (vid == R.id.txt_sel_dest) {
				selectDest();
			} else if (vid == R.id.txt_sel_co) {
				// Tapping the carrier line queries the fees again, so the list always matches the
				// current weight and destination.
				queryFee();
			} else if (vid == R.id.btn_commit) {
				CommitData();
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!dialogMark) {
				dialogMark = true;
				return;
			}
			switch (msg.what) {
			case QUERY_DATA: {
				// Stays 0 when the bag query fails. The value reaches TrackBagsAdapter only when
				// the adapter is first created.
				int b_jiyun_site_more = 0;
				if (result.isSuccess()) {
					lobj.clear();
					lobj.addAll((List<Bag>) result.getData());
					// b_sel 由 BagsListDao 给出默认勾选，未到件的取消勾选
					for (Bag bag : lobj) {
						if (!isArrived(bag)) {
							// Bags that have not arrived are always unselected, whatever the
							// server marked.
							bag.setB_sel(0);
						}
					}
					// getData_three is read as a String map; a missing b_jiyun_site_more becomes
					// "0" before parsing.
					b_jiyun_site_more = Integer.parseInt(KDCommon.getInstance().getStr(
							((HashMap<String, String>) result.getData_three()).get("b_jiyun_site_more"), "0"));
				} else {
					Toast.makeText(JiyunBagsSelActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				if (itemAdapter == null) {
					itemAdapter = new TrackBagsAdapter(JiyunBagsSelActivity.this, lobj,
							R.layout.layout_item_bag, b_jiyun_site_more, JiyunBagsSelActivity.this);
					lv_pull2refresh.setAdapter(itemAdapter);
				} else {
					itemAdapter.notifyDataSetChanged();
				}
				// Reloading the bags can change the weight, so any chosen carrier is cleared.
				clearFee();
				refreshTopTitle();

				// 默认地址排第一个并默认选中
				laddr.clear();
				// The address choice is reset on every reload and re-defaulted below.
				selAddr = null;
				if (result_addr.isSuccess()) {
					DoAccInfo accinfo = (DoAccInfo) result_addr.getData();
					AccAddr def = accinfo.getDefaddr();
					if (def != null) {
						laddr.add(def);
					}
					for (AccAddr addr : accinfo.getLaddr()) {
						// The default address is put first and removed from the rest by id: a
						// default with id 7 and addresses [3, 7] give [7, 3].
						if (def == null || !def.getId().equals(addr.getId())) {
							laddr.add(addr);
						}
					}
				}
				if (laddr.size() > 0) {
					selAddr = laddr.get(0);
					txt_sel_addr.setText(addrText(selAddr));
				} else {
					txt_sel_addr.setText(R.string.bagsel_choose);
				}

				ltype.clear();
				selType = null;
				if (result_type.isSuccess()) {
					DoAccInfo typeinfo = (DoAccInfo) result_type.getData();
					ltype.addAll(typeinfo.getlBagDoType());
					// The server's default type is preselected and may be null; selDest and its
					// label are kept across reloads.
					selType = typeinfo.getDefbagdotype();
					txt_type_hint.setText(KDCommon.getInstance().getStr(typeinfo.getDbfs_hint()));
				}
				txt_sel_type.setText(selType == null ? getString(R.string.bagsel_choose) : selType.getName());

				ldest.clear();
				if (result_dest.isSuccess()) {
					ldest.addAll(((DoCoInfo) result_dest.getData()).getLdest());
				}
			}
				break;
			case QUERY_FEE:
				lfee.clear();
				if (result.isSuccess()) {
					lfee.addAll(((DoCoInfo) result.getData()).getLfee());
					// A successful quote opens the carrier picker straight away.
					selectCo();
				} else {
					Toast.makeText(JiyunBagsSelActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			case COMMIT_DATA:
				if (result.isSuccess()) {
					Intent intent = new Intent(JiyunBagsSelActivity.this, JiyunWebPayActivity.class);
					Bundle bundle = new Bundle();
					// The order id is the commit result's getData(); the fee shown on the payment
					// screen is the chosen carrier's quote.
					bundle.putString("g_orderid", (String) result.getData());
					bundle.putString("g_fee", selFee.getFee());
					bundle.putString("g_paytype", "pt_do");
					intent.putExtras(bundle);
					startActivityForResult(intent, NEXT_PAY);
				} else {
					Toast.makeText(JiyunBagsSelActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the payment request is handled here.
		if (requestCode == NEXT_PAY) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else {
				// 订单已提交，包裹列表需重新读取
				queryData();
			}
		}
	}

	@Override
	public void click(View v) {
		// tag 是包裹在 lobj 中的下标
		int vid = v.getId();
		if (vid == R.id.layout_right) {
			// TrackBagsAdapter's right-hand button carries the bag's lobj index as an Integer tag,
			// so it follows the same toggle rules as a row tap.
			toggleBag((Integer) v.getTag());
		}
	}
}
