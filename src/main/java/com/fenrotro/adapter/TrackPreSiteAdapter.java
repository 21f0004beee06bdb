/*
 * Feeds a ListView of PreSite rows, each showing a name with a letter header above the first row
 * of its letter group. It implements SectionIndexer, keying sections by the uppercased first
 * character of the pinyin. getView asks getSectionForPosition for the row's key, then
 * getPositionForSection for the first row with that key, and shows the header only when the two
 * positions match. That only gives one header per letter if the list is already ordered so that
 * equal letters sit together. updateListView swaps in a new list and redraws.
 */
package com.fenrotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenrotro.bean.PreSite;
import com.teldavio.jyjyhk.R;

import java.util.List;

public class TrackPreSiteAdapter extends BaseAdapter implements SectionIndexer {
	private List<PreSite> lobj; 
	private LayoutInflater inflater;
	private int resouce;
	private Context context_track;
	public TrackPreSiteAdapter(Context context_track, List<PreSite> lobj,
			int resouce) {
		super();
		this.context_track = context_track;
		this.lobj = lobj;
		this.resouce = resouce;
		inflater = (LayoutInflater) this.context_track.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	   //需要改变的时候 ，就调用这个刷新ListView就可以了
    public void updateListView(List<PreSite> lobj){
    	// Plain reference assignment, so later changes made through the caller's list show up on
    	// the next redraw.
    	this.lobj = lobj;  
        notifyDataSetChanged();  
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
		if(convertView==null){
			convertView = inflater.inflate(resouce, null);
		}
		PreSite model = (PreSite) getItem(position);
		
		
		String py = model.getPy();
		String name = model.getName();
		
		
		if (py==null) {
			py="#";
		}
		 // "".endsWith(py) is true only for an empty py, so an empty pinyin becomes "#". The
		 // header keeps py's own case, so "beijing" shows "b" while its section key is 'B'.
		 py = ("".endsWith(py)?"#":py).trim();
		 if( py.length()>0){
					
			 py=py.substring(0, 1);
				
		 }
		
		TextView alpha = (TextView) convertView.findViewById(R.id.tv_letter);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		
		

		
		//根据position获取拼音首字母的ASCII值
		int section = getSectionForPosition(position);
		
		//如果当前位置等于该分类首字母的Position,显示分组
		if(position == getPositionForSection(section)){
			// Each header test rescans from the top, so drawing one row costs time proportional to
			// the list length.
			alpha.setVisibility(View.VISIBLE);
			alpha.setText(py);
		}else{
			alpha.setVisibility(View.GONE);
		}
		
		tv.setText(name);
		return convertView;
	}
	
	
	
	@Override
	public Object[] getSections() {
		return null;
	}
	
	
	/**
	 * 根据Listview的当前位置获取分类的Ascii字符
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The uppercased first character code; a null or blank pinyin counts as '#'.
		String py = this.lobj.get(position).getPy();
		// Example: " shanghai" trims to "shanghai" and uppercases to "SHANGHAI", so 'S' is
		// returned as 83.
		py = py == null ? "" : py.trim();
		return py.length() == 0 ? '#' : py.toUpperCase().charAt(0);
	}

	
	/**
	 * 
	 * 根据分类的ASCII值查询其分类第一次出现的位置
	 * @param section 分类的ASCII码
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scanning from row 0 returns the first match, which is what limits the header to the
		// first row of each group; -1 means no row carries that key.
		for (int i = 0; i < getCount(); i++) {
			if(getSectionForPosition(i)==(section))
				return i;
		}
		return -1;
	}
	/**
	 *  获取首字母，不是A-Z时返回"#"
	 * @param str
	 */
	private  String getAlpha(String str) {
		// str must be non-null with at least one non-space character, or substring(0, 1) throws; "
		// zhang" gives "Z" while "3" gives "#".
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		}
		return "#";
	}
	
	
}
