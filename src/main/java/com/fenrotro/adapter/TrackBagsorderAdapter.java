/*
 * Binds the consolidation order list. Each Bill row shows carrier, tracking number, receive time,
 * billed weight, fee, status and a pay button tv_right. Taps on the button go through one listener
 * to OnItemRightCallback, with the row position as the view's tag. The button is hidden on orders
 * that need no payment here, so only those rows can trigger the callback.
 */
package com.fenrotro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrotro.bean.Bill;
import com.teldavio.jyjyhk.R;

import java.util.List;

/**
 * @ClassName: TrackBagsorderAdapter
 * @Description: 集运订单的适配器, 未支付的订单显示支付按钮
 */
@SuppressLint("InflateParams")
public class TrackBagsorderAdapter extends BaseAdapter {

	/**
	 * 行右侧支付按钮(tv_right)的点击回调, view的tag为行的位置
	 */
	public interface OnItemRightCallback {
		void click(View v);
	}

	private Context context_track;
	private List<Bill> lobj;
	private LayoutInflater inflater;
	private int resouce;
	private OnItemRightCallback callback;

	public TrackBagsorderAdapter(Context context_track, List<Bill> lobj, int resouce,
			OnItemRightCallback callback) {
		this.context_track = context_track;
		this.lobj = lobj;
		this.resouce = resouce;
		this.callback = callback;
		inflater = (LayoutInflater) this.context_track.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lobj.size();
	}

	@Override
	public Object getItem(int position) {
		return lobj.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callback.click(v);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resouce, null);
		}
		Bill model = (Bill) getItem(position);

		TextView tv_coname = (TextView) convertView.findViewById(R.id.tv_coname);
		TextView tv_cc = (TextView) convertView.findViewById(R.id.tv_cc);
		TextView tv_at = (TextView) convertView.findViewById(R.id.tv_at);
		TextView tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
		TextView tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		tv_coname.setText(model.getCo_name());
		tv_cc.setText(model.getCc());
		tv_at.setText(model.getRec_at());
		// The unit is appended directly; a billed weight of 3.2 shows as 3.2KG.
		tv_weight.setText(model.getWeight_bill() + "KG");
		tv_fee.setText(model.getFee_bill());
		tv_status.setText(model.getBill_status());

		// The pay button shows until the order is paid (b_pay "1") or left to the customer
		// (b_pay_cust "1", 货到付款).
		TextView tv_right = (TextView) convertView.findViewById(R.id.tv_right);
		// The tag is reset on every bind, so the callback gets the recycled row's current position
		// rather than an old one.
		tv_right.setTag(position);
		tv_right.setOnClickListener(listener);
		// Example: b_pay "0" with b_pay_cust "0" shows the button, and either one being "1" hides
		// it. Any value other than the string "1" counts as not set.
		tv_right.setVisibility("1".equals(model.getB_pay()) || "1".equals(model.getB_pay_cust())
				? View.GONE : View.VISIBLE);
		return convertView;
	}
}
