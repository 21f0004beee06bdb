/*
 * Lets the user pick one coupon from a list supplied by the caller. getData parses the go_lobj
 * extra into Coupon objects and builds two text fields per coupon. queryData binds those rows to
 * the list, whose pull modes are all disabled. Tapping a row returns that coupon's money and id as
 * RESULT_OK extras. BaseActivity's call order is required: the list view comes from initData, and
 * the rows come from getData.
 */
package com.fenrotro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.bean.Coupon;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择优惠券：列出 go_lobj（List<Coupon> 的 Gson JSON）中的优惠券，点选后带回 g_couponfee 和 g_couponid。
 */
public class SelCouponActivity extends BaseActivity {
	private PullToRefreshListView lv_pull2refresh;
	/**
	 * The parsed coupons, in the same order as the rows in lrows, so a row position maps straight
	 * to an index here.
	 */
	private List<Coupon> lobj;
	private List<Map<String, String>> lrows;

	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.sel_coupon);
		TextView topLeftBtn = (TextView) findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
		topLeftBtn.setOnClickListener(listener);
		TextView topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText(R.string.selcoupon_title);

		lv_pull2refresh = (PullToRefreshListView) findViewById(R.id.lv_pull2refresh);
		// 数据由调用方传入，无需刷新
		lv_pull2refresh.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_pull2refresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 列表带有下拉头部，位置需减一
						Coupon coupon = lobj.get(position - 1);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Both values go back as strings, exactly as the Coupon getters return
						// them.
						bundle.putString("g_couponfee", coupon.getMoney());
						bundle.putString("g_couponid", coupon.getId());
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

	@Override
	protected void getData() {
		super.getData();
		// The caller must supply go_lobj; the loop below iterates whatever list Gson produces from
		// it.
		lobj = new Gson().fromJson(fbundle.getString("go_lobj"), new TypeToken<List<Coupon>>() {
		}.getType());
		lrows = new ArrayList<Map<String, String>>();
		for (Coupon coupon : lobj) {
			Map<String, String> row = new HashMap<String, String>();
			// "money" becomes the first line of the row and "dtl" the second, each formatted from
			// a string resource.
			row.put("money", getString(R.string.selcoupon_money, coupon.getMoney()));
			row.put("dtl", getString(R.string.selcoupon_dtl, KDCommon.getInstance().getStr(coupon.getCode()),
					KDCommon.getInstance().getStr(coupon.getMoney_mini(), "0"),
					KDCommon.getInstance().getStr(coupon.getAt_e())));
			lrows.add(row);
		}
	}

	@Override
	protected void queryData() {
		super.queryData();
		// Maps "money" to text1 and "dtl" to text2 of the two-line platform item layout.
		lv_pull2refresh.setAdapter(new SimpleAdapter(this, lrows,
				android.R.layout.simple_list_item_2,
				new String[] { "money", "dtl" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.topLeftBtn) {
				// Back returns RESULT_CANCELED with no extras.
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};
}
