/*
 * Renders a feedback thread in a ListView, filling each row with a FeeBack's name, time and text.
 * The row is aligned and tinted by comparing the item's u_id with the uname_id given at
 * construction. The list is held by reference, not copied, so getView always reads what the
 * caller's list holds at that moment.
 */
package com.fenrotro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotro.bean.FeeBack;
import com.teldavio.jyjyhk.R;

import java.util.List;

/**
 * @ClassName: TrackFeeBacksAdapter
 * @Description: 用户反馈的适配器: 用户自己的反馈(u_id为当前用户)靠右, 回复靠左
 */
@SuppressLint("InflateParams")
public class TrackFeeBacksAdapter extends BaseAdapter {

	private Context context_track;
	private List<FeeBack> lobj;
	private LayoutInflater inflater;
	/**
	 * Layout inflated for every row; it must contain tv_name, tv_at, tv_content, layout_item and
	 * layout_msg, because getView looks up all five.
	 */
	private int resouce;
	private String uname_id;

	public TrackFeeBacksAdapter(Context context_track, List<FeeBack> lobj, int resouce, String uname_id) {
		this.context_track = context_track;
		this.lobj = lobj;
		this.resouce = resouce;
		this.uname_id = uname_id;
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
		// The position doubles as the id, so an item's id changes whenever items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the layout params of the resource's root are not
			// applied; the class-level SuppressLint covers this.
			convertView = inflater.inflate(resouce, null);
		}
		FeeBack model = (FeeBack) getItem(position);

		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_at = (TextView) convertView.findViewById(R.id.tv_at);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		tv_name.setText(model.getU_name());
		tv_at.setText(model.getU_at());
		tv_content.setText(model.getRem());

		LinearLayout layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
		LinearLayout layout_msg = (LinearLayout) convertView.findViewById(R.id.layout_msg);
		// Both branches set gravity and colour because rows are recycled: a row last used for a
		// reply would otherwise keep its left alignment when reused for the user's own message.
		// Each item needs a non-null u_id, since equals is called on it.
		if (model.getU_id().equals(uname_id)) {
			// 自己的反馈
			layout_item.setGravity(Gravity.RIGHT);
			layout_msg.setBackgroundColor(0xFFD8F5C8);
		} else {
			// 回复
			layout_item.setGravity(Gravity.LEFT);
			layout_msg.setBackgroundColor(0xFFEEEEEE);
		}
		return convertView;
	}
}
