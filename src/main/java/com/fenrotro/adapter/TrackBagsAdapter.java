/*
 * Binds the parcel list. Each Bag row shows tracking number, carrier, status, goods type, weight,
 * arrival time, an optional site and a selection tick, and has two clickable areas. Both areas
 * share one listener that forwards the view to the caller's OnBagItemRightCallback. The row
 * position travels in the view's tag, so the caller reads getTag to find the Bag and getId to see
 * which area was tapped.
 */
package com.fenrotro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotro.bean.Bag;
import com.teldavio.jyjyhk.R;

import java.util.List;

/**
 * @ClassName: TrackBagsAdapter
 * @Description: 包裹列表的适配器, 右侧标记显示包裹是否选中(b_sel)
 */
@SuppressLint("InflateParams")
public class TrackBagsAdapter extends BaseAdapter {

	/**
	 * 行右侧(layout_right)和图片(layout_img)的点击回调, view的tag为行的位置
	 */
	public interface OnBagItemRightCallback {
		void click(View v);
	}

	private Context context_track;
	private List<Bag> lobj;
	private LayoutInflater inflater;
	private int resouce;
	/**
	 * b_jiyun_site_more: 1 shows each parcel's site.
	 */
	private int b_jiyun_site_more;
	/**
	 * This callback runs for every tap on either clickable area, so it must be non-null whenever
	 * rows are shown.
	 */
	private OnBagItemRightCallback callback;

	public TrackBagsAdapter(Context context_track, List<Bag> lobj, int resouce, int b_jiyun_site_more,
			OnBagItemRightCallback callback) {
		this.context_track = context_track;
		this.lobj = lobj;
		this.resouce = resouce;
		this.b_jiyun_site_more = b_jiyun_site_more;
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
		Bag model = (Bag) getItem(position);

		TextView tv_cc = (TextView) convertView.findViewById(R.id.tv_cc);
		TextView tv_coname = (TextView) convertView.findViewById(R.id.tv_coname);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		TextView tv_goodstype = (TextView) convertView.findViewById(R.id.tv_goodstype);
		TextView tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
		TextView tv_at = (TextView) convertView.findViewById(R.id.tv_at);
		TextView tv_site = (TextView) convertView.findViewById(R.id.tv_site);
		tv_cc.setText(model.getCc());
		tv_coname.setText(model.getTraffic_co_name());
		tv_status.setText(model.getCc_status());
		tv_goodstype.setText(model.getGoods_type());
		// The unit is appended with no space; a weight of 12.5 shows as 12.5KG.
		tv_weight.setText(model.getWeight() + "KG");
		tv_at.setText(model.getComes_at());
		tv_site.setText(model.getSite_name());
		// Any value other than 1 hides the site line on every row. The setting is fixed for the
		// adapter's lifetime.
		tv_site.setVisibility(b_jiyun_site_more == 1 ? View.VISIBLE : View.GONE);

		// b_sel 1 shows the parcel ticked.
		ImageView img_sel = (ImageView) convertView.findViewById(R.id.img_sel);
		// Both branches set the image, so a recycled row does not keep the previous parcel's tick.
		if (Integer.valueOf(1).equals(model.getB_sel())) {
			img_sel.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			img_sel.setImageResource(android.R.drawable.checkbox_off_background);
		}

		View layout_right = convertView.findViewById(R.id.layout_right);
		// The tag and listener are set on every bind, not only at inflation, because a recycled
		// row must report its new position. A stale tag would send the caller the wrong parcel.
		layout_right.setTag(position);
		layout_right.setOnClickListener(listener);
		// The picture link shows only when the parcel has pictures (b_img "1").
		View layout_img = convertView.findViewById(R.id.layout_img);
		layout_img.setTag(position);
		layout_img.setOnClickListener(listener);
		// Visibility is set both ways each time, so a recycled row does not show the previous
		// parcel's picture link.
		layout_img.setVisibility("1".equals(model.getB_img()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
