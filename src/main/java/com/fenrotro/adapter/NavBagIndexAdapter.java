/*
 * Feeds the consolidation home menu from a list of NavEntity. A "divide" entry becomes a
 * group-title row from resouce_divide showing group_title. An "obj_two" entry becomes the fixed
 * two-entry row layout_list_item_indexnav_two, and any other entry becomes a name/hint row from
 * resouce. Clicks on the two entries go through one shared listener to the caller's
 * OnTwoItemCallback, which gets the clicked view and can tell the entries apart by id.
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
 * @ClassName: NavBagIndexAdapter
 * @Description: 集运首页导航的适配器: "divide"项显示分组标题, "obj_two"项显示两个入口
 */
@SuppressLint("InflateParams")
public class NavBagIndexAdapter extends BaseAdapter {

	/**
	 * "obj_two"行中两个入口(shap_help, shap_middle_addr)的点击回调
	 */
	public interface OnTwoItemCallback {
		void click(View v);
	}

	private Context context_track;
	private List<NavEntity> lobj;
	private LayoutInflater inflater;
	private int resouce;
	private int resouce_divide;
	private OnTwoItemCallback callback;

	public NavBagIndexAdapter(Context context_track, List<NavEntity> lobj, int resouce,
			int resouce_divide, OnTwoItemCallback callback) {
		this.context_track = context_track;
		this.lobj = lobj;
		this.resouce = resouce;
		this.resouce_divide = resouce_divide;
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

	@Override
	public int getViewTypeCount() {
		// Three types (0 item, 1 group title, 2 two-entry row) keep each recycled view matched to
		// its row kind.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		String name = lobj.get(position).getName();
		if ("divide".equals(name)) {
			return 1;
		} else if ("obj_two".equals(name)) {
			return 2;
		}
		return 0;
	}

	/**
	 * One listener serves all two-entry rows. It passes the view on as is, with no tag, so
	 * callback must not be null when a click happens.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callback.click(v);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavEntity model = (NavEntity) getItem(position);
		int type = getItemViewType(position);
		if (type == 1) {
			if (convertView == null) {
				convertView = inflater.inflate(resouce_divide, null);
			}
			TextView tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
			tv_group_title.setText(model.getGroup_title());
			return convertView;
		}
		if (type == 2) {
			if (convertView == null) {
				// Listeners are attached only when the row is first inflated. A recycled two-entry
				// view already has them, and this row shows no per-item data.
				convertView = inflater.inflate(R.layout.layout_list_item_indexnav_two, null);
				convertView.findViewById(R.id.shap_help).setOnClickListener(listener);
				convertView.findViewById(R.id.shap_middle_addr).setOnClickListener(listener);
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(resouce, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
		tv_name.setText(model.getName());
		tv_hint.setText(model.getHint());
		return convertView;
	}
}
