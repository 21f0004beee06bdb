/*
 * Shows two tabs inside R.id.frm_orders. initData inflates the layout and looks up the tab views,
 * then setCurrentFragment adds OrderFragment as the first tab. A tab click goes through
 * setTabSelection, which restyles the tab headers and creates the fragment if needed.
 * switchFragment then detaches the current fragment and attaches or adds the target in one
 * transaction. mFragmentTransaction is the pending transaction shared by these helpers, and
 * commitTransactions commits it and clears it. curFragmentTag is static, so every instance of this
 * class and both fragments share it.
 */
package com.fenrotro.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotro.fragment.OrderFragment;
import com.fenrotro.fragment.WlcxFragment;
import com.teldavio.jyjyhk.R;

/**
 * 我的订单：支付状态（OrderFragment）和物流查询（WlcxFragment）两个 tab，
 * 以 tbs_paystatus / tbs_wlcx 的文字为 tag 在 R.id.frm_orders 中切换。
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

	private View layout_paystatus;
	private View layout_wlcx;
	private ImageView img_paystatus;
	private ImageView img_wlcx;
	private TextView tv_paystatus;
	private TextView tv_wlcx;

	private OrderFragment orderFragment;
	private WlcxFragment wlcxFragment;
	private FragmentManager fragmentManager;
	/**
	 * Null means no transaction is pending; commitTransactions sets it back to null after a
	 * commit.
	 */
	private FragmentTransaction mFragmentTransaction;
	/**
	 * 当前显示在 R.id.frm_orders 中的 fragment 的 tag，两个 fragment 在 onResume 中也会设置它
	 */
	public static String curFragmentTag;

	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.order_list);
		TextView topLeftBtn = (TextView) findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
		topLeftBtn.setOnClickListener(this);
		TextView topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText(R.string.orders_title);

		fragmentManager = getSupportFragmentManager();
		initViews();
		setCurrentFragment();
	}

	private void initViews() {
		layout_paystatus = findViewById(R.id.layout_paystatus);
		layout_wlcx = findViewById(R.id.layout_wlcx);
		img_paystatus = (ImageView) findViewById(R.id.img_paystatus);
		img_wlcx = (ImageView) findViewById(R.id.img_wlcx);
		tv_paystatus = (TextView) findViewById(R.id.tv_paystatus);
		tv_wlcx = (TextView) findViewById(R.id.tv_wlcx);
		layout_paystatus.setOnClickListener(this);
		layout_wlcx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.topLeftBtn) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (vid == R.id.layout_paystatus) {
			setTabSelection(getString(R.string.tbs_paystatus));
		} else if (vid == R.id.layout_wlcx) {
			setTabSelection(getString(R.string.tbs_wlcx));
		}
	}

	/**
	 * 打开时显示支付状态 tab
	 */
	private void setCurrentFragment() {
		// Runs once from initData; it always adds a fresh OrderFragment under the tbs_paystatus
		// tag without checking for an existing one.
		clearSelection();
		mFragmentTransaction = fragmentManager.beginTransaction();
		img_paystatus.setBackgroundResource(R.drawable.hint_viewpage_selected);
		tv_paystatus.setTextColor(Color.parseColor("#fdcd00"));
		orderFragment = new OrderFragment();
		mFragmentTransaction.add(R.id.frm_orders, orderFragment, getString(R.string.tbs_paystatus));
		commitTransactions();
		// Set right after commit() even though the fragment manager applies the commit
		// asynchronously.
		curFragmentTag = getString(R.string.tbs_paystatus);
	}

	public void setTabSelection(String tag) {
		clearSelection();
		// A transaction begun here, rather than in ensureTransaction, gets no fade transition. If
		// switchFragment returns early, the transaction stays pending until the next
		// beginTransaction replaces it.
		mFragmentTransaction = fragmentManager.beginTransaction();
		if (TextUtils.equals(tag, getString(R.string.tbs_paystatus))) {
			img_paystatus.setBackgroundResource(R.drawable.hint_viewpage_selected);
			tv_paystatus.setTextColor(Color.parseColor("#fdcd00"));
			if (orderFragment == null) {
				orderFragment = new OrderFragment();
			}
		} else if (TextUtils.equals(tag, getString(R.string.tbs_wlcx))) {
			img_wlcx.setBackgroundResource(R.drawable.hint_viewpage_selected);
			tv_wlcx.setTextColor(Color.parseColor("#fdcd00"));
			if (wlcxFragment == null) {
				wlcxFragment = new WlcxFragment();
			}
		}
		switchFragment(tag);
	}

	public void switchFragment(String tag) {
		// Tapping the tab that is already shown changes only the header colours.
		if (TextUtils.equals(tag, curFragmentTag)) {
			return;
		}
		// curFragmentTag is null only before any tab has been recorded.
		if (curFragmentTag != null) {
			detachFragment(getFragment(curFragmentTag));
		}
		attachFragment(R.id.frm_orders, getFragment(tag), tag);
		curFragmentTag = tag;
		commitTransactions();
	}

	private void detachFragment(Fragment f) {
		// Skips null and already-detached fragments, so the current tab is never detached twice.
		if (f != null && (!f.isDetached())) {
			ensureTransaction();
			mFragmentTransaction.detach(f);
		}
	}

	private FragmentTransaction ensureTransaction() {
		if (mFragmentTransaction == null) {
			mFragmentTransaction = fragmentManager.beginTransaction();
			mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		return mFragmentTransaction;
	}

	private void attachFragment(int layout, Fragment f, String tag) {
		if (f != null) {
			// A detached fragment is re-attached, which keeps its instance. A fragment never added
			// is added with its tag so that findFragmentByTag finds it next time.
			if (f.isDetached()) {
				ensureTransaction();
				mFragmentTransaction.attach(f);
			} else if (!f.isAdded()) {
				ensureTransaction();
				mFragmentTransaction.add(layout, f, tag);
			}
		}
	}

	private void commitTransactions() {
		// An empty transaction is neither committed nor cleared.
		if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
			mFragmentTransaction.commit();
			mFragmentTransaction = null;
		}
	}

	private Fragment getFragment(String tag) {
		// The fragment manager's instance is preferred over the fields. For example, with tag
		// tbs_wlcx before WlcxFragment was ever added, this lookup returns null and the
		// wlcxFragment field is used.
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f != null) {
			return f;
		}
		// Any tag other than tbs_wlcx maps to orderFragment.
		return TextUtils.equals(tag, getString(R.string.tbs_wlcx)) ? wlcxFragment : orderFragment;
	}

	private void clearSelection() {
		// Resets both tabs to the unselected look before one is highlighted.
		img_paystatus.setBackgroundResource(R.drawable.hint_viewpage);
		tv_paystatus.setTextColor(Color.parseColor("#666666"));
		img_wlcx.setBackgroundResource(R.drawable.hint_viewpage);
		tv_wlcx.setTextColor(Color.parseColor("#666666"));
	}
}
