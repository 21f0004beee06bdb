/*
 * Feeds a ListView of NavEntity menu rows from the caller's list. An entry whose name is exactly
 * "divide" is drawn from resouce_divide with no data bound. Every other entry is drawn from
 * resouce with its name and hint. getItemViewType and getViewTypeCount tell the list which
 * recycled views fit which rows.
 */
package com.fenrotro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrotro.bean.NavEntity;
import com.teldavio.jyjyhk.R;

import java.util.List;

/**
 * @ClassName: NavAdapter
 * @Description: 导航菜单的适配器, 名称为"divide"的项显示为分隔行
 */
@SuppressLint("InflateParams")
public class NavAdapter extends BaseAdapter {

	private Context context_track;
	private List<NavEntity> lobj;
	private LayoutInflater inflater;
	private int resouce;
	private int resouce_divide;

	public NavAdapter(Context context_track, List<NavEntity> lobj, int resouce, int resouce_divide) {
		this.context_track = context_track;
		this.lobj = lobj;
		this.resouce = resouce;
		this.resouce_divide = resouce_divide;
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
	public int getViewTypeCount() {
		// With two types, the ListView hands getView a recycled divider only for a divider row and
		// a recycled item view only for an item row. The inflate-only-on-null code below relies on
		// that.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: names "Orders", "divide" and "Help" give types 0, 1 and 0. A null name is type
		// 0.
		return "divide".equals(lobj.get(position).getName()) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			if (convertView == null) {
				convertView = inflater.inflate(resouce_divide, null);
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(resouce, null);
		}
		// A recycled item view still shows the previous entry, so both texts are set on every
		// call.
		NavEntity model = (NavEntity) getItem(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
		tv_name.setText(model.getName());
		tv_hint.setText(model.getHint());
		return convertView;
	}
}
