/*
 * Lists payment methods from NavEntity items, each row inflated from resouce with an icon, name,
 * hint and a checkbox image. At bind time the icon is looked up by the item's img_nav text as a
 * drawable name in the app package. The checkbox reflects the item's b_sel. The adapter never
 * changes b_sel itself, so the caller must update the items and redraw the list to move the tick.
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

import com.fenrotro.bean.NavEntity;
import com.teldavio.jyjyhk.R;

import java.util.List;

/**
 * @ClassName: NavBankAdapter
 * @Description: 支付方式的适配器: 图标(img_nav), 名称, 提示, 选中标记(b_sel为1)
 */
@SuppressLint("InflateParams")
public class NavBankAdapter extends BaseAdapter {

	private Context context_track;
	private List<NavEntity> lobj;
	private LayoutInflater inflater;
	private int resouce;
	private int type;

	public NavBankAdapter(Context context_track, List<NavEntity> lobj, int resouce, int type) {
		this.context_track = context_track;
		this.lobj = lobj;
		this.resouce = resouce;
		this.type = type;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resouce, null);
		}
		NavEntity model = (NavEntity) getItem(position);

		// Every view is looked up again on each call, since convertView may still hold another
		// item's content.
		ImageView img_nav = (ImageView) convertView.findViewById(R.id.img_nav);
		// img_nav names a drawable (pay_wx, pay_zfb ...); a name with no drawable gives 0, which
		// leaves the image empty.
		img_nav.setImageResource(context_track.getResources().getIdentifier(
				model.getImg_nav() + "", "drawable", context_track.getPackageName()));

		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
		tv_name.setText(model.getName());
		tv_hint.setText(model.getHint());

		ImageView img_sel = (ImageView) convertView.findViewById(R.id.img_sel);
		// Only a b_sel equal to 1 shows the ticked box. Both branches set the image, so a recycled
		// row never keeps the previous item's tick.
		if (Integer.valueOf(1).equals(model.getB_sel())) {
			img_sel.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			img_sel.setImageResource(android.R.drawable.checkbox_off_background);
		}
		return convertView;
	}
}
