/*
 * Binds the site news list from CoNews items, with one row per item inflated from resouce showing
 * title, HTML-rendered body and time. The rows have no click handling. getItemId is just the
 * position, so ids shift if the list changes order.
 */
package com.fenrotro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrotro.bean.CoNews;
import com.teldavio.jyjyhk.R;

import java.util.List;

/**
 * @ClassName: TrackCoNewsAdapter
 * @Description: 站点消息(公司新闻)的适配器
 */
@SuppressLint("InflateParams")
public class TrackCoNewsAdapter extends BaseAdapter {

	private Context context_track;
	private List<CoNews> lnews;
	private LayoutInflater inflater;
	private int resouce;

	public TrackCoNewsAdapter(Context context_track, List<CoNews> lnews, int resouce) {
		this.context_track = context_track;
		this.lnews = lnews;
		this.resouce = resouce;
		inflater = (LayoutInflater) this.context_track.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lnews.size();
	}

	@Override
	public Object getItem(int position) {
		return lnews.get(position);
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
		CoNews model = (CoNews) getItem(position);

		// Views are found on every call because a recycled convertView still holds the previous
		// item's text, which must be overwritten.
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_at = (TextView) convertView.findViewById(R.id.tv_at);
		tv_title.setText(model.getTitle());
		// rem is HTML, as in the push news rows.
		tv_content.setText(Html.fromHtml(model.getRem() + ""));
		tv_at.setText(model.getAt());
		return convertView;
	}
}
