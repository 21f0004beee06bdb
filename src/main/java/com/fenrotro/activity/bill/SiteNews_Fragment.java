/*
 * Hosts a two-tab news screen for site news and pushed news, swapping each tab's body inside one
 * container with fragment transactions. initData inflates the layout, wires the tab headers and
 * opens the site tab through setCurrentFragment. Tab clicks go through setTabSelection, which
 * restyles the headers and hands the tag to switchFragment. Fragments are found by tag and
 * detached rather than removed when hidden, so they can be reattached later. The helpers queue
 * their detach, attach or add steps onto the shared mFragmentTransaction, and commitTransactions
 * commits it once and clears it.
 */
package com.fenrotro.activity.bill;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotro.activity.MyApplication;
import com.fenrotro.activity.main.Base_Fragment;
import com.fenrotro.fragment.BaseNewsFragment;
import com.fenrotro.fragment.PushNewsFragment;
import com.fenrotro.fragment.SiteNewsFragment;
import com.teldavio.jyjyhk.R;

public class SiteNews_Fragment extends Base_Fragment implements View.OnClickListener{
	private static final String TAG = "SiteNewsActivity";

	private View layout_site;//站内新闻布局
	private View layout_push;//推送新闻布局
	private ImageView img_site;//站内新闻tab图片
	private ImageView img_push;//推送新闻tab图片
	private TextView tv_site;//站内新闻tab文字
	private TextView tv_push;//推送新闻tab文字

	private PushNewsFragment pushFragment;
	public SiteNewsFragment siteFragment;
	private FragmentManager fragmentManager;
	/**
	 * Pending transaction shared by the helpers; null means none is open, and ensureTransaction
	 * opens one on demand.
	 */
	private FragmentTransaction mFragmentTransaction;
	/**
	 * Static, so the visible tab's tag is shared by every instance of this class and outlives any
	 * one of them; switchFragment compares against it to skip reselecting the tab already shown.
	 */
	public static String curFragmentTag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		return super.onCreateView(inflater, container, saveInstanceState);
	}

	

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	protected View initData(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.layout_sitenews, null);
		TextView leftBtn = (TextView) view.findViewById(R.id.topLeftBtn);
        leftBtn.setBackgroundResource(R.drawable.nav_menu);
        leftBtn.setOnClickListener(listener);
        TextView title = (TextView) view.findViewById(R.id.topTitle);
        title.setText(R.string.func_sitenews);

		initViews(view);

		// setCurrentFragment uses fragmentManager, which getData assigns, so getData must have run
		// before initData reaches this line.
		setCurrentFragment();

		return view;
	}

	protected void getData() {
		super.getData();
		fragmentManager = getFragmentManager();
	}


	//顶部左边按钮事件
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.topLeftBtn://左侧菜单按钮
					((MyApplication) getActivity().getApplication()).showLeftMenu();
					break;
				case R.id.txtdobag:
					break;
			}
		}
	};


	/**
	 * 初始化控件
	 *
	 * @param view
	 */
	private void initViews(View view) {
		layout_site = view.findViewById(R.id.layout_site);
		layout_push = view.findViewById(R.id.layout_push);
		img_site = (ImageView) view.findViewById(R.id.img_site);
		img_push = (ImageView) view.findViewById(R.id.img_push);
		tv_site = (TextView) view.findViewById(R.id.tv_site);
		tv_push = (TextView) view.findViewById(R.id.tv_push);
		// Both tab headers report to this class's onClick, which maps the clicked layout id to a
		// tab tag string.
		layout_site.setOnClickListener(this);
		layout_push.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_site:
				// 当点击了站内新闻tab时，选中第1个tab
				setTabSelection(getString(R.string.func_sitenews));
				break;
			case R.id.layout_push:
				// 当点击了推送新闻tab时，选中第2个tab
				setTabSelection(getString(R.string.func_pushnews));
				break;
			default:
				break;
		}
	}

	/**
	 * Always opens on the site tab. If a site fragment already exists, the fragment that is current
	 * (site or push) is detached and a fresh site fragment is added under the site tag.
	 */
	private void setCurrentFragment(){
		clearSelection();
		// Opened directly rather than through ensureTransaction, so this transaction carries no
		// fade transition.
		mFragmentTransaction = fragmentManager.beginTransaction();
		img_site.setBackgroundResource(R.drawable.hint_viewpage_selected);
		tv_site.setTextColor(Color.parseColor("#fdcd00"));
		if (siteFragment != null) {
			// On a repeat call the fragment shown so far is detached in the same transaction that
			// adds the new site fragment, so both changes commit together.
			detachFragment(getFragment(curFragmentTag));
		}
		siteFragment = new SiteNewsFragment();
		mFragmentTransaction.add(R.id.pg, siteFragment, getString(R.string.func_sitenews));
		commitTransactions();
		// Recording the site tag means a later tap on the site tab counts as a reselection and is
		// ignored by switchFragment.
		curFragmentTag = getString(R.string.func_sitenews);
	}

	/**
	 * 根据传入的标签来设置选中的tab页。
	 *
	 * @param tag 要选中的tab页标签，站内新闻或推送新闻。
	 */
	public void setTabSelection(String tag) {
		// 每次选中之前先清除掉上次的选中状态
		clearSelection();
		// A fresh transaction for each selection; switchFragment queues its detach and attach
		// steps onto it.
		mFragmentTransaction = fragmentManager.beginTransaction();
		
		if(TextUtils.equals(tag,getString(R.string.func_sitenews))) {
			img_site.setBackgroundResource(R.drawable.hint_viewpage_selected);
			tv_site.setTextColor(Color.parseColor("#fdcd00"));
			if (siteFragment == null) {
				siteFragment = new SiteNewsFragment();
			}
		}else if(TextUtils.equals(tag,getString(R.string.func_pushnews))){
			img_push.setBackgroundResource(R.drawable.hint_viewpage_selected);
			tv_push.setTextColor(Color.parseColor("#fdcd00"));
			Log.e(TAG,"contact");
			if (pushFragment == null) {
				pushFragment = new PushNewsFragment();
			}
		}

		switchFragment(tag);
	}

	public void switchFragment(String tag) {
		// Reselecting the tab already shown changes only the header styling; nothing is detached,
		// attached or committed.
		if (TextUtils.equals(tag, curFragmentTag)) {
			Log.e("switchFragment", "curTag == tag");
			return;
		}

		if (curFragmentTag != null) {
			// Detaching keeps the outgoing fragment in the manager under its tag, so a later
			// switch back finds it and reattaches it without building a new one.
			detachFragment(getFragment(curFragmentTag));
		}

		// A fragment that was shown before and then detached is reattached; one built fresh by
		// getFragment is not yet added, so it is added into the pg container under the tag.
		attachFragment(R.id.pg, getFragment(tag), tag);
		curFragmentTag = tag;

		commitTransactions();
	}

	private void detachFragment(Fragment f) {
		// Null and already detached fragments are skipped, so a second detach of the same fragment
		// queues nothing.
		if (f != null && (!f.isDetached())) {
			Log.d("detachFragment-->", f.getTag());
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
		// An empty transaction is not committed; clearing the field afterwards lets the next
		// ensureTransaction start a new one.
		if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
			mFragmentTransaction.commit();
			mFragmentTransaction = null;
		}
	}

	private Fragment getFragment(String tag) {
		Fragment f = fragmentManager.findFragmentByTag(tag);
		// When no fragment carries the tag, BaseNewsFragment.newInstance builds one from it; the
		// new fragment is registered under the tag only when attachFragment adds it.
		return f != null ? f : BaseNewsFragment.newInstance(view.getContext(), tag);
	}


	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Both tabs go back to the unselected grey before the caller highlights the chosen one.
		img_site.setBackgroundResource(R.drawable.hint_viewpage);
		tv_site.setTextColor(Color.parseColor("#666666"));
		img_push.setBackgroundResource(R.drawable.hint_viewpage);
		tv_push.setTextColor(Color.parseColor("#666666"));
	}
}
