/*
 * Binds the shipment-tracking list. Each Bill row shows tracking number, carrier, latest operation
 * text and time, and has a right-side area and an optional picture area. Taps on either area go
 * through one listener to OnBillcxItemRightCallback, with the row position in the view's tag. The
 * caller finds the Bill by getTag and the area by getId.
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
 * @ClassName: TrackBagscxAdapter
 * @Description: 运单查询(物流跟踪)的适配器
 */
@SuppressLint("InflateParams")
public class TrackBagscxAdapter extends BaseAdapter {

	/**
	 * 行右侧(layout_right)和图片(layout_img)的点击回调, view的tag为行的位置
	 */
	public interface OnBillcxItemRightCallback {
		void click(View v);
	}

	private Context context_track;
	private List<Bill> lobj;
	private LayoutInflater inflater;
	private int resouce;
	/**
	 * This callback gets every tap on both areas and must be non-null while rows are shown.
	 */
	private OnBillcxItemRightCallback callback;

	public TrackBagscxAdapter(Context context_track, List<Bill> lobj, int resouce,
			OnBillcxItemRightCallback callback) {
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

		TextView tv_cc = (TextView) convertView.findViewById(R.id.tv_cc);
		TextView tv_coname = (TextView) convertView.findViewById(R.id.tv_coname);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_at = (TextView) convertView.findViewById(R.id.tv_at);
		// All four texts are overwritten on every bind, since convertView may still show another
		// bill.
		tv_cc.setText(model.getCc());
		tv_coname.setText(model.getCo_name());
		tv_content.setText(model.getOpt_content());
		tv_at.setText(model.getOpt_at());

		View layout_right = convertView.findViewById(R.id.layout_right);
		// The tag is refreshed on every bind so a recycled row reports its current position. A
		// view first used for row 0 and reused for row 7 must carry 7.
		layout_right.setTag(position);
		layout_right.setOnClickListener(listener);
		// The picture link shows only when the shipment has pictures (b_img "1").
		View layout_img = convertView.findViewById(R.id.layout_img);
		layout_img.setTag(position);
		layout_img.setOnClickListener(listener);
		// Setting VISIBLE or GONE each time stops a recycled row from keeping the previous bill's
		// picture link.
		layout_img.setVisibility("1".equals(model.getB_img()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
